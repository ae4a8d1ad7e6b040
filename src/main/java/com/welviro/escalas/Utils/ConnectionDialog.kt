package com.welviro.escalas.Utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.welviro.escalas.R

/**
 * Not cancelable: the only way out is the button, whose listener checks the connection again.
 */
class ConnectionDialog(private val context: Context, private val onRetry: DialogInterface.OnClickListener) {

    fun showDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.no_connection_title)
            .setMessage(R.string.no_connection_message)
            .setCancelable(false)
            .setPositiveButton(R.string.retry, onRetry)
            .show()
    }
}
