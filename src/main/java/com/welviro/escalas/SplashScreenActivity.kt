/*
 * Lets the user into MainActivity only when the network is connected. With a connection it starts
 * MainActivity and finishes itself. Otherwise it shows a ConnectionDialog, and each press of the
 * dialog's button reruns the check.
 */
package com.welviro.escalas

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.welviro.escalas.Utils.ConnectionDialog
import com.welviro.escalas.Utils.EscalasUtils

class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkConnection()
    }

    fun checkConnection() {
        if (EscalasUtils.isNetworkConnected(this))
            continueApp()
        else
            prepareDialog().showDialog()
    }

    fun prepareDialog(): ConnectionDialog {
        return ConnectionDialog(this, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                checkConnection()
            }
        })
    }

    fun continueApp() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish()
    }
}
