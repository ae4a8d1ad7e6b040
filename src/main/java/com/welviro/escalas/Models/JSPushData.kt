/*
 * Body of a push message: the studio to subscribe to.
 */
package com.welviro.escalas.Models

class JSPushData(val studio: String)
