package com.welviro.escalas.Models

import com.google.android.gms.fitness.data.DataType

/**
 * A raw Google Fit data type and the aggregate it is read into, or null to read it raw.
 */
class PairDataTypes(val dataType: DataType, val aggregate: DataType?)
