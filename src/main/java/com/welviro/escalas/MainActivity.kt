/*
 * Hosts the web app in a WebView and connects it to native features: Google Fit uploads, push
 * topic subscription and reminder alarms. onCreate may start a Fit sync when the auth cookie and a
 * health type other than "none" are present, and then loads Env.ESCALA_WEB. The page sends JSON
 * strings through the "Android" JavaScript interface, which reaches messageReceived and is
 * dispatched by action. Fit sync runs at most until one upload succeeds each day, tracked by a
 * timestamp in default shared preferences. A missing account or missing Fit permissions starts a
 * sign-in or consent screen, and onActivityResult retries the sync afterwards.
 */
package com.welviro.escalas

import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.format.DateUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import com.welviro.escalas.APIs.Client
import com.welviro.escalas.Database.Preferences.UserSingleton
import com.welviro.escalas.Exceptions.NullAttributeException
import com.welviro.escalas.Manager.GoogleAccountManager
import com.welviro.escalas.Models.JSHealthData
import com.welviro.escalas.Models.JSMessage
import com.welviro.escalas.Models.JSPushData
import com.welviro.escalas.Models.JSReminder
import com.welviro.escalas.Models.JsonType
import com.welviro.escalas.Utils.ConnectionDialog
import com.welviro.escalas.Utils.Env
import com.welviro.escalas.Utils.EscalasUtils
import com.welviro.escalas.WebStuff.CallbackHandlerJs
import com.welviro.escalas.new_fit.ActivitiesDataParser
import com.welviro.escalas.new_fit.ActivityCall
import com.welviro.escalas.new_fit.FitDataParser
import com.welviro.escalas.new_fit.LastDateCallback
import com.welviro.escalas.new_fit.NewFitCall
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder

import java.util.ArrayList
import java.util.Calendar

import org.json.JSONArray

/**
 * Implements JsBgMessageReceived so the CallbackHandlerJs registered in configureWebView can pass
 * page messages to messageReceived.
 */
class MainActivity: AppCompatActivity(), CallbackHandlerJs.JsBgMessageReceived {

    /**
     * Set by the first back press and cleared by a delayed handler 2000 ms later, so only a second
     * press within that window leaves.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    private lateinit var webView: WebView
    /**
     * Becomes false when a connection check fails, so the next successful check knows it must
     * reload the start page.
     */
    private var isConnectionEnabled = true
    /**
     * Holds the URL of the last page that finished loading, starting at the web app's base URL.
     */
    private var _actualUrl: String = Env.ESCALA_WEB
    private lateinit var context: Context

    private val LAST_FORECAST_KEY = "last_forecast_call"
    /**
     * Epoch millis of the last successful Fit upload. Quantity and activity uploads both write
     * this one key, so either success marks the day as done.
     */
    internal val LAST_GFIT_KEY = "last_gfit_call"

    private val cookieManager = CookieManager.getInstance()

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Refreshed from the last signed-in account on every sync attempt, or set from a sign-in
     * result, and then passed to NewFitCall and ActivityCall.
     */
    var account: GoogleSignInAccount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        context = this

        // A null health type also skips the sync here, as does "none".
        if (EscalasUtils.isAuth(cookieManager)) {

            val healthType = UserSingleton.getInstance(this).healthType
            if(healthType != null && healthType != "none")
                workWithGoogleFit()
        }

        // Initializes the lateinit webView, so anything that touches webView, such as
        // checkConnection, must not run before this.
        configureWebView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == GoogleAccountManager.RC_SIGN_IN) {
            // Hands the sign-in outcome to handleSignInResult, which stores the account and
            // retries the Fit sync.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else if(requestCode == GoogleAccountManager.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
            val healthType = UserSingleton.getInstance(this).healthType
            // The sync is retried only when the user granted the Fit permissions.
            if(resultCode == RESULT_OK && healthType !="none")
                workWithGoogleFit()
        }
    }



    override fun onBackPressed() {
        // A second press inside the 2-second window falls through to the default back behaviour.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show()

        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        // getResult throws ApiException when sign-in failed; account then keeps its old value and
        // no sync is started.
        completedTask.addOnCompleteListener {task: Task<GoogleSignInAccount> ->
            try {
                account = task.getResult(ApiException::class.java)
                workWithGoogleFit()
            } catch (e: ApiException) {
                //TODO: Handle this properly (maybe show messages or alerts)
            }
        }
    }

    private fun configureWebView() {
        //inizialize webview & settings
        webView = findViewById(R.id.main_web_view)
        // Lets the site set the session cookies that the same CookieManager later hands to
        // EscalasUtils.isAuth in onCreate.
        cookieManager.setAcceptCookie(true)
        val progressBar = findViewById<ProgressBar>(R.id.web_progress_bar)
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.domStorageEnabled = true
        webView.settings.setAppCacheEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP content on HTTPS pages from API 21 on; older versions keep the WebView
            // default.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.webViewClient = object : WebViewClient() {
            // Every navigation re-checks connectivity and shows the progress bar. The WebView
            // loads the URL itself because super's result is returned. The system calls this
            // WebResourceRequest overload only from API 24.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                checkConnection()
                progressBar.visibility = View.VISIBLE
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.visibility = View.GONE
                // Writes the in-memory cookies to persistent storage so the session survives a
                // restart.
                CookieSyncManager.getInstance().sync()

                if(url != null)
                    _actualUrl = url

                val appUri = Uri.parse(url)

                //Hacemos logout de la aplicación
                if (appUri.getQueryParameter("logout") != null && appUri.getQueryParameter("logout") == "1") {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
                    // Health type is set to "none" so onCreate and onActivityResult skip the Fit
                    // sync after logout.
                    UserSingleton.getInstance(context).healthType = "none"
                    CookieManager.getInstance().removeAllCookie()
                    CookieManager.getInstance().removeSessionCookie()
                }

                super.onPageFinished(view, url)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The default WebViewClient cancels the load on any SSL error.
                super.onReceivedSslError(view, handler, error)
            }
        }
        val cbHandler = CallbackHandlerJs()
        cbHandler.jsBgMessageReceived = this
        // Exposes the handler as window.Android. Its receiver is set first so that messages from
        // the first page load already reach this activity.
        webView.addJavascriptInterface(cbHandler, "Android")

        webView.loadUrl(Env.ESCALA_WEB)
    }

    //Check la conexión para manejar el webview
    fun checkConnection() {
        // When offline, the dialog's button calls this method again, so the user can retry until a
        // connection is found.
        if ((!EscalasUtils.isNetworkConnected(this))) {
            isConnectionEnabled = false
            prepareDialog().showDialog()
        } else {
            // After a failed check, coming back online reloads the base URL rather than the page
            // that failed.
            if (!isConnectionEnabled) {
                webView.loadUrl(Env.ESCALA_WEB)
            }
            isConnectionEnabled = true
        }
    }

    @Throws(NullAttributeException::class)
    override fun messageReceived(message: String) {
        // The custom deserializer decides the runtime type of jsMessage.json from the action,
        // which the casts below rely on. An action that matches no branch is ignored.
        val jsMessage = GsonBuilder().registerTypeAdapter(JSMessage::class.java, JSMessage.JSMessageDeserializer()).create().fromJson(message, JSMessage::class.java)
        when(jsMessage.action) {
            JsonType.HEALTH_DATA.action -> {
                // Throws ClassCastException if the deserializer produced a different type for this
                // action.
                val healthData = jsMessage.json as JSHealthData
                // Stored before syncing, because workWithGoogleFit reads the health type back from
                // UserSingleton.
                UserSingleton.getInstance(this).healthType = healthData.healthType
                if(healthData.healthType !="none")
                workWithGoogleFit()
            }
            JsonType.PUSH.action -> {
                val push = jsMessage.json as JSPushData
                // An empty studio skips both the topic subscription and the token upload.
                if (push.studio.isNotEmpty()) {
                    FirebaseMessaging.getInstance().subscribeToTopic(push.studio)
                    configurePushToken(this)
                }
            }
            JsonType.WEATHER.action -> {
                // Weather messages are ignored
            }
            JsonType.REMINDERS.action -> {
                val reminders = jsMessage.json as ArrayList<JSReminder>

                val context = this
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // Old alarms are cancelled using the count saved by the previous batch. For
                // example, 3 saved reminders followed by a new batch of 2 cancels with 3,
                // schedules indices 0 and 1, and saves 2.
                JSReminder.cancelAll(context, sharedPrefs.getInt("Last alarm id", 0), alarmManager)

                var alarmIndex = 0

                reminders.forEach {
                    it.schedule(context, alarmIndex, alarmManager)
                    alarmIndex++
                }

                // The saved value is the number of reminders scheduled, which the next REMINDERS
                // message passes to cancelAll.
                sharedPrefs.edit().putInt("Last alarm id", alarmIndex).commit()
            }
        }
    }

    private fun workWithGoogleFit() {

        val context = this
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        // A missing key reads as 0, which is never today, so a first run always syncs. After a
        // successful upload today, further calls do nothing until the date changes.
        if (!DateUtils.isToday(sharedPrefs.getLong(LAST_GFIT_KEY, 0))) {
            //obtenemos la account actual
            account = GoogleSignIn.getLastSignedInAccount(context)
            if (account != null) {

                val healthType = UserSingleton.getInstance(context).healthType
                // These options are used only for the permission check and request; the readers
                // below build their own data types with false.
                val mFitnessOptions = GoogleFitOptions(healthType, true).fitnessOptions

                if (!hasPermissions(mFitnessOptions)) {
                    // Opens the consent screen. Its result returns to onActivityResult with
                    // GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, which calls this method again.
                    GoogleSignIn.requestPermissions(
                            this,
                            GoogleAccountManager.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                            account,
                            mFitnessOptions)
                } else {

                    // Two independent uploads start here: quantities under "HKGFQuantities" and
                    // activities under "GFActivities". Each first gets a start date from
                    // LastDateCallback, which may be null.
                    LastDateCallback(context, "HKGFQuantities", object : LastDateCallback.OnLastDateGot {
                        override fun onLastDateGot(date: Long?) {
                            NewFitCall(context, date, account, GoogleFitOptions(healthType, false).dataTypes) { readDataResult, isRetrospective ->
                                val fitDataParser = FitDataParser(readDataResult)
                                val jsonArray = JSONArray(fitDataParser.dataHM)
                                // An empty result posts nothing and leaves the timestamp alone, so
                                // a later call on the same day tries again.
                                if (jsonArray.length() != 0) {
                                    //Enviamos el JSON de datos de fitness al API
                                    val service = if (isRetrospective)
                                        "HKGFQuantitiesRetrospective"
                                    else
                                        "HKGFQuantities"
                                    Client.postGF(this@MainActivity, service, jsonArray, {
                                        //Guardamos en las preferencias la fecha de la última vez que obtuvimos datos de la clave pasada por parámetro
                                        sharedPrefs.edit().putLong(LAST_GFIT_KEY, Calendar.getInstance().timeInMillis).commit()
                                    }, {
                                        //TODO: Toast o algun mensaje necesario?
                                    })
                                }
                            }
                        }

                    })
                        // The activities lookup runs alongside the quantities lookup and does not
                        // wait for its result.
                        LastDateCallback(context, "GFActivities", object: LastDateCallback.OnLastDateGot {
                            override fun onLastDateGot(date: Long?) {
                                activityCall(date, sharedPrefs)
                            }
                        })
                }
            }else {
                // Without a signed-in account, sign-in starts. Its result flows through
                // onActivityResult and handleSignInResult back into this method.
                signWithGoogle()
            }
        }
    }


    private fun prepareDialog(): ConnectionDialog {
        // The dialog's button repeats the connection check, which either shows the dialog again or
        // reloads the page.
        return ConnectionDialog(this,
                DialogInterface.OnClickListener { _, _ -> checkConnection() })
    }

    private fun signWithGoogle() {
        // Asks only for the email. Fit scopes are requested afterwards through
        // GoogleSignIn.requestPermissions in workWithGoogleFit.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()

        val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, GoogleAccountManager.RC_SIGN_IN)
    }

    private fun hasPermissions(options: GoogleSignInOptionsExtension) : Boolean {
        // Checks the last signed-in account held by GoogleSignIn, not the account field.
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), options)
    }

    private fun configurePushToken(context: Context) {
        // The lookup is asynchronous, and a failed task returns without posting anything.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result?.token
                    // The token is sent under the key "json" to the notifications endpoint.
                    val map = hashMapOf("json" to token)

                    if (token != null) {
                        val service = "${Env.ESCALA_WEB}/api/Notifications"
                        Client.postJSON(context, service, map as HashMap<String, String>, true, null, null)
                    }
                })

    }

    /**
     * Runtime permission results are ignored here, and super is not called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    private fun activityCall(date: Long?, sharedPrefs: SharedPreferences) {
        // Repeats the quantities pattern for activity data, using data types built for
        // "activities".
        ActivityCall(this@MainActivity, date, account, GoogleFitOptions("activities", false).dataTypes) { readDataResult, isRetrospective ->
            val activitiesDataParser = ActivitiesDataParser(readDataResult)
            val jsonArray = JSONArray(activitiesDataParser.dataHM)
            if (jsonArray.length() != 0) {
                //Enviamos el JSON de datos de fitness al API
                val service = if (isRetrospective)
                    "GFActivitiesRetrospective"
                else
                    "GFActivities"
                Client.postGF(this@MainActivity, service, jsonArray, {
                    //Guardamos en las preferencias la fecha de la última vez que obtuvimos datos de la clave pasada por parámetro
                    sharedPrefs.edit().putLong(LAST_GFIT_KEY, Calendar.getInstance().timeInMillis).commit()
                }, {
                    //TODO: Toast o algun mensaje necesario?
                })
            }
        }
    }
}
