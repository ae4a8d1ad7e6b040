package com.welviro.escalas.APIs

/**
 * Body encoding mode.
 */
enum class BodyContentType { JSON, URLENCODED }
