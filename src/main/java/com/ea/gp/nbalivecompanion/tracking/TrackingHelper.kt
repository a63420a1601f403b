/*
 * Maps app screens to readable page titles and forwards login, preview, render, UI-interaction and
 * page-view events to native tracking functions. Callers reach one shared instance through the
 * companion's instance property. Each non-native public method first checks the telemetry opt-in
 * flag on the preference manager and sends nothing when it is false. Screen-based methods look up
 * the runtime class's simple name in the title map; if no title is found they log an error and
 * stop, otherwise they pass the title to a native call. Numeric arguments become decimal strings
 * before crossing into native code.
 */
package com.ea.gp.nbalivecompanion.tracking

import android.app.Activity
import android.app.Fragment
import android.util.Log
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.constants.LoginType
import com.ea.gp.nbalivecompanion.constants.RenderErrorType
import com.ea.gp.nbalivecompanion.constants.UIInteractionType
import com.ea.gp.nbalivecompanion.managers.PreferenceManager
import java.util.HashMap

/**
 * The constructor is private, so the only instance is the one built inside Holder.
 */
class TrackingHelper private constructor() {
    companion object Factory {
        private const val TAG = "TrackingHelper"
        /**
         * The lazy delegate reads Holder, whose object initializer builds the single instance on
         * first access. Lazy's default mode synchronizes that first read, so concurrent callers
         * receive the same object.
         */
        val instance: TrackingHelper by lazy {
            Holder.INSTANCE
        }

    }

    private object Holder {
        val INSTANCE = TrackingHelper()
    }

    /**
     * Captured once at construction, while the opt-in flag itself is read from this manager on
     * every call rather than cached here.
     */
    private val preferenceManager: PreferenceManager = GameFaceApplication.getInstance().preferenceManager
    /**
     * Keys are simple class names of screens and values are the titles sent to tracking. A screen
     * class with no entry here produces only an error log.
     */
    private val pageViewMap: HashMap<String, String> = HashMap()

    init {
        pageViewMap["AgreementWebViewActivity"] = "EULA - WebView"
        pageViewMap["CustomizeOptionsFragment"] = "Scan - Customize"
        pageViewMap["DribbleFragment"] = "Login - Loading"
        pageViewMap["EulaAcceptScreenActivity"] = "Privacy Policy"
        pageViewMap["Eula2AcceptScreenActivity"] = "Cookie Policy"
        pageViewMap["EulaViewScreenActivity"] = "EULA"
        pageViewMap["ErrorDialogFragment"] = "Error - Alert Dialog"
        pageViewMap["FaceCaptureFragment"] = "Scan - Start Scan"
        pageViewMap["FaceCapturePreviewFragment"] = "Scan - Show Preview"
        pageViewMap["FaceCaptureProcessingFragment"] = "Scan - Processing"
        pageViewMap["FaceCaptureUploadingFragment"] = "Scan - Uploading"
        pageViewMap["GenderSelectActivity"] = "Scan - Select Gender"
        pageViewMap["IntroFragment"] = "Login - Start"
        pageViewMap["LegalAgreementsActivity"] = "Legal Agreements"
        pageViewMap["LegalScreenActivity"] = "Introduction"
        pageViewMap["LoginActivity"] = "Login - Status"
        pageViewMap["NewsFragment"] = "News - NBA Live 2019"
        pageViewMap["NoConnectionActivity"] = "Error - No Connection"
        pageViewMap["OpenSourceLicenseActivity"] = "Legal - Open Source Licenses"
        pageViewMap["PlayerScanFragment"] = "Scan - View"
        pageViewMap["PreviewRenderFragment"] = "Scan - Review"
        pageViewMap["UsageSharingActivity"] = "Settings"
        pageViewMap["ShareActivity"] = "Share"
        pageViewMap["SplashActivity"] = "Splash"
        pageViewMap["TabContentActivity"] = "Tabs"
        pageViewMap["TutorialFragment"] = "Scan - Tutorial"
        pageViewMap["UpdatePlayerInfoFragment"] = "Player Data"
        pageViewMap["UsageSharingActivity"] = "Settings - Usage Sharing"
    }

    /**
     * Sends the fixed status "companion_app" together with the login type's string value.
     */
    fun trackLogin(loginType: LoginType) {
        if (preferenceManager.isOptedInToTelemetry) {
            TrackLogin("companion_app", loginType.type)
        }
    }

    fun trackLogout() {
        if (preferenceManager.isOptedInToTelemetry) {
            TrackLogout()
        }
    }

    /**
     * Gender and skintone go out as decimal strings; for example, gender 1 and skintone 3 become
     * "1" and "3".
     */
    fun trackPreviewApproval(sku: String, gender: Int, skintone: Int) {
        if (preferenceManager.isOptedInToTelemetry) {
            TrackPreviewApproval(sku, gender.toString(), skintone.toString())
        }
    }

    fun trackPreviewRejected(sku: String, gender: Int, skintone: Int) {
        if (preferenceManager.isOptedInToTelemetry) {
            TrackPreviewRejected(sku, gender.toString(), skintone.toString())
        }
    }

    fun trackRenderApproval(sku: String, gender: Int) {
        if (preferenceManager.isOptedInToTelemetry) {
            TrackFinalRenderApproval(sku, gender.toString())
        }
    }

    /**
     * The error enum is reduced to its string value before the native call.
     */
    fun trackRenderError(sku: String, gender: Int, errorType: RenderErrorType) {
        if (preferenceManager.isOptedInToTelemetry) {
            TrackRenderError(sku, gender.toString(), errorType.type)
        }
    }

    fun trackRenderRejected(sku: String, gender: Int) {
        if (preferenceManager.isOptedInToTelemetry) {
            TrackFinalRenderRejected(sku, gender.toString())
        }
    }

    /**
     * The lookup uses the runtime class's simple name, so a subclass of a listed screen has a
     * different name and is not tracked. For example, a LoginActivity sends its interaction with
     * the title "Login - Status".
     */
    fun trackUIInteraction(interactionType: UIInteractionType, activity: Activity) {
        if (preferenceManager.isOptedInToTelemetry) {
            val pageTitle = pageViewMap[activity.javaClass.simpleName]
            if (pageTitle.isNullOrEmpty()) {
                Log.e(TAG, "Activity: ${activity.javaClass.simpleName} is not tracked")
                return
            }

            // The non-null assertion cannot fail here, because isNullOrEmpty returned false above.
            TrackUIInteraction(interactionType.type, pageTitle!!)
        }
    }

    /**
     * Same lookup and logging as the Activity overload, for the platform android.app.Fragment
     * type.
     */
    fun trackUIInteraction(interactionType: UIInteractionType, fragment: Fragment) {
        if (preferenceManager.isOptedInToTelemetry) {
            val pageTitle = pageViewMap[fragment.javaClass.simpleName]
            if (pageTitle.isNullOrEmpty()) {
                Log.e(TAG, "Fragment ${fragment.javaClass.simpleName} is not tracked")
                return
            }

            TrackUIInteraction(interactionType.type, pageTitle!!)
        }
    }

    /**
     * Page views always use the page type "View"; for example, a SplashActivity sends ("View",
     * "Splash").
     */
    fun trackPageView(activity: Activity) {
        if (preferenceManager.isOptedInToTelemetry) {
            val pageTitle = pageViewMap[activity.javaClass.simpleName]
            if (pageTitle.isNullOrEmpty()) {
                Log.e(TAG, "Activity: ${activity.javaClass.simpleName} is not tracked")
                return
            }

            trackPageView("View", pageTitle!!)
        }
    }

    fun trackPageView(fragment: Fragment) {
        if (preferenceManager.isOptedInToTelemetry) {
            val pageTitle = pageViewMap[fragment.javaClass.simpleName]
            if (pageTitle.isNullOrEmpty()) {
                Log.e(TAG, "Fragment ${fragment.javaClass.simpleName} is not tracked")
                return
            }

            trackPageView("View", pageTitle!!)
        }
    }

    /**
     * The support-library Fragment is a separate type from android.app.Fragment, so it needs its
     * own overload; it follows the same lookup rules.
     */
    fun trackPageView(fragment: android.support.v4.app.Fragment) {
        if (preferenceManager.isOptedInToTelemetry) {
            val pageTitle = pageViewMap[fragment.javaClass.simpleName]
            if (pageTitle.isNullOrEmpty()) {
                Log.e(TAG, "Fragment ${fragment.javaClass.simpleName} is not tracked")
                return
            }

            trackPageView("View", pageTitle!!)
        }
    }

    /**
     * Shared by the three public overloads, and checks the opt-in flag again just before the
     * native call.
     */
    private fun trackPageView(pageType: String, pageTitle: String) {
        if (preferenceManager.isOptedInToTelemetry) {
            TrackPageView(pageType, pageTitle)
        }
    }

    /**
     * Declared external, so the body is a native implementation bound through JNI. Calling it with
     * no matching native implementation registered throws UnsatisfiedLinkError.
     */
    external fun TrackLogin(status: String, type: String)

    external fun TrackLogout()

    external fun TrackPreviewApproval(sku: String, gender: String, skintone: String)

    external fun TrackPreviewRejected(sku: String, gender: String, skintone: String)

    external fun TrackFinalRenderApproval(sku: String, gender: String)


    external fun TrackFinalRenderRejected(sku: String, gender: String)


    external fun TrackRenderError(sku: String, gender: String, errorType: String)

    /**
     * Receives the interaction type's string and a title taken from the page map.
     */
    external fun TrackUIInteraction(interactionType: String, pageTitle: String)

    external fun TrackPageView(pageType: String, pageTitle: String)
}
