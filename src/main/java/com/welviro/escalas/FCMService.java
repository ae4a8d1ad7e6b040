/*
 * Firebase messaging service with no overrides, so all behaviour comes from the base class.
 */
package com.welviro.escalas;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMService extends FirebaseMessagingService {
}
