package com.welviro.escalas.Utils

object Env {
    /**
     * Base URL of the web app, without a trailing slash. The JVM property "escalas.web" sets it.
     */
    val ESCALA_WEB: String
        get() = System.getProperty("escalas.web", "http://localhost:8080")
}
