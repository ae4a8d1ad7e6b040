/*
 * Body of a healthData message: the health type the page chose.
 */
package com.welviro.escalas.Models

class JSHealthData(val healthType: String)
