/*
 * Lists clouds to pick from in three groups: the account cloud saved as the access token, the
 * default list passed in by the host, and the custom list saved as the session token. Picking a
 * cloud saves its JSON as the access token and tells the host, and the add button asks the host
 * for the add screen. Deleting goes through two dialogs and then rewrites the custom list both in
 * preferences and in the adapter. Arguments are read in onCreate, and onCreateView runs after it,
 * so defaultCloudList is set before the lists are built.
 */
package unnamed

import androidx.recyclerview.widget.DefaultItemAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentavel.dragonce.App
import com.rentavel.dragonce.R
import com.rentavel.dragonce.data.model.AuthCloudSelectCloudItem
import com.rentavel.dragonce.ui.view.activity.AuthCloudSelectActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CloudSelectFragment: BaseFragment(), CloudSelectAdapter.Listener {

    var defaultCloudList: String? = null
    var listener: CloudSelectFragment.CloudSelectListener? = null
    lateinit var customList: JSONArray
    lateinit var adapter: CloudSelectAdapter

    companion object Factory {
        @JvmStatic
        fun create(defaultCloudList: String?): CloudSelectFragment {
            val fragment = CloudSelectFragment()
            val args = Bundle()

            args.putString(AuthCloudSelectActivity.EXTRA_CLOUDS_JSON, defaultCloudList)
            fragment.arguments = args

            return fragment
        }
    }

    interface CloudSelectListener {
        fun onCloudSelected()
        fun onAddCloudRequested()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_cloud_select, container, false)
        var accountCloud: AuthCloudSelectCloudItem? = null
        val json = AppPreferences.getAccessToken(activity)

        // With no saved text, or text that does not parse, accountCloud stays null and the adapter
        // gets no account cloud.
        if (json.length > 0) {
            try {
                val obj = JSONObject(json)
                accountCloud = AuthCloudSelectCloudItem(obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        var clouds = JSONArray()

        // A null or malformed default list leaves clouds empty instead of failing the screen.
        defaultCloudList?.let {
            try {
                clouds = JSONArray(it)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val customCloudString = AppPreferences.getSessionToken(activity)
        // customList is a field because removeCloudItem later edits it and saves it back.
        customList = JSONArray()

        customCloudString?.let {
            try {
                customList = JSONArray(it)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val listView = view.findViewById<RecyclerView>(R.id.recycler_view)
        adapter = CloudSelectAdapter(accountCloud, clouds, customList, this)
        listView.adapter = adapter
        listView.setItemAnimator(DefaultItemAnimator())
        listView.setLayoutManager(LinearLayoutManager(activity))
        view.findViewById<FloatingActionButton>(R.id.cloud_add_button).setOnClickListener {
            listener?.onAddCloudRequested()
        }

        return view
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = this.arguments

        args?.let {
            this.defaultCloudList = it.getString(AuthCloudSelectActivity.EXTRA_CLOUDS_JSON)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CloudSelectFragment.CloudSelectListener) {
            this.listener = context

        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    fun removeCloudItem(item: AuthCloudSelectCloudItem?) {
        // The item's position is used directly as the index into customList; a position of -1
        // skips both the removal and the save.
        val index = item!!.position

        // JSONArray.remove is only available from API 19
        if (index > -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                customList.remove(index)

            } else {
                val backup = JSONArray()

                // Copy every element except the removed one into a new array
                // and make it the customList
                val size = customList.length()

                // For example, with three entries and index 1, entries 0 and 2 are copied and the
                // new array has length 2.
                for (i in 0 until size) {
                    if (i != index) backup.put(customList.opt(i))
                }

                customList = backup
            }

            // This saved text is what onCreateView and CloudPresenter.saveCloud read back later.
            AppPreferences.saveSessionToken(activity, customList.toString())
            adapter.setData(customList)
        }
    }

    override fun onCloudSelected(item: AuthCloudSelectCloudItem?) {
        // onCreateView reads this same preference first, so the chosen cloud becomes the account
        // cloud the next time the list is built.
        AppPreferences.saveAccessToken(activity, item?.getJson())
        listener?.onCloudSelected()
    }

    override fun showDeleteDialog(item: AuthCloudSelectCloudItem?): Boolean {
        val builder = AppDialog.Builder(activity!!)
        val options = arrayOf(App.getInstance().getResourceString(R.string.rb_dialog_btn_delete))
        // which is 0 for the single Delete entry, the only index that opens the confirmation.
        builder.setItems(options) { dialog, which ->
            if (which == 0) {
                val deleteConfirmDialog = AppDialog.Builder(activity!!)
                deleteConfirmDialog.setMessage(R.string.cloud_select_delete_cloud_message)
                // Delete is on the negative button and Cancel on the positive one, and only Delete
                // calls removeCloudItem.
                deleteConfirmDialog.setNegativeButton(R.string.rb_dialog_btn_delete) { dialog, which ->
                    removeCloudItem(item)
                    dialog.dismiss()
                }
                deleteConfirmDialog.setPositiveButton(R.string.rb_dialog_btn_cancel) { dialog, which ->
                    dialog.dismiss()
                }
                deleteConfirmDialog.show()
            }
        }
        builder.show()
        return true
    }
}
