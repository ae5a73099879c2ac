/*
 * Checks a name and URL, turns them into a JSON object and appends it to the stored list of custom
 * clouds. URL failures go to InvalidUrlHandler, while an empty name is rejected without a report.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CloudPresenter(
    val activity: Activity,
    val handler: InvalidUrlHandler
) {

    interface InvalidUrlHandler {
        fun onInvalidUrl()
    }

    /**
     * saveCloud runs before the callback, so the cloud is already in the stored list when the
     * listener receives its JSON.
     */
    fun createCloud(name: String, url: String, callback: (json:String) -> Unit) {
        val cloud = buildCloudObject(name,url)
        cloud?.let {
            saveCloud(it)
            val json = it.toString()
            callback(json)
        }
    }

    fun buildCloudObject(name: String, url: String): JSONObject? {
        if (name.length==0) return null

        val uri = Uri.parse(url)

        if(uri.scheme == null || (uri.scheme != "https" && uri.scheme != "http")) {
            this.handler.onInvalidUrl()

            return null
        }

        if(uri.path==null) {
            this.handler.onInvalidUrl()

            return null
        }

        if(!url.endsWith("/")) {
            // The slashed URL is not used; the URL is stored as entered
            val urlWithSlash = url + "/"
        }

        try {
            val cloud = JSONObject()

            cloud.put(StringDecoder.decode(ByteArray(0)), name)
            cloud.put(StringDecoder.decode(ByteArray(0)), url)
            cloud.put(StringDecoder.decode(ByteArray(0)), url)

            return cloud
        } catch(e:JSONException) {
            e.printStackTrace()
        }

        return null
    }

    fun saveCloud(cloud: JSONObject) {
        // If the stored text does not parse, the list restarts empty, and saving it back replaces
        // every earlier entry with just the new cloud.
        var clouds = JSONArray()

        try {
            AppPreferences.getSessionToken(activity)?.let {
                clouds = JSONArray(it)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        clouds.put(cloud)
        AppPreferences.saveSessionToken(activity, clouds.toString())
    }
}
