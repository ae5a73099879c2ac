/*
 * Form screen for a new cloud: its OK menu action reads the name and URL fields and hands them to
 * CloudPresenter, which checks them, stores the cloud and returns it as JSON. On success the JSON
 * goes to the host through OnCloudCreatedListener, and a rejected URL comes back through
 * onInvalidUrl as a warning dialog. The listener is set in onAttach and the presenter in onCreate,
 * and both are used from the menu action. onDetach clears the listener.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.rentavel.dragonce.R
import com.google.android.material.textfield.TextInputEditText

class CloudAddFragment: BaseFragment(), CloudPresenter.InvalidUrlHandler {

    lateinit var presenter: CloudPresenter
    var listener: OnCloudCreatedListener? = null

    companion object Factory {
        @JvmStatic
        fun create() = CloudAddFragment()
    }

    interface OnCloudCreatedListener {
        fun onCloudCreated(createdCloud: String)
    }

    /**
     * A host that lacks the listener makes attaching throw at once, so the missing listener shows
     * up before any save.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnCloudCreatedListener) {
            listener = context

        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = CloudPresenter(this.activity!!, this)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auth_cloud_create, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_ok -> {
                val view = requireView()
                val nameInput = view.findViewById<TextInputEditText>(ViewIds2.cloud_name_input)
                val name = nameInput.text.toString()
                val urlInput =
                        view.findViewById<TextInputEditText>(ViewIds2.cloud_url_input)
                val url = urlInput.text.toString()
                // The callback runs only when the presenter built a cloud; an empty name returns
                // nothing and shows no dialog.
                presenter.createCloud(name,url) {listener?.onCloudCreated(it)}

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_cloud_add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * With the listener cleared, a callback that arrives after detaching does nothing because of
     * the safe call in the OK action.
     */
    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onInvalidUrl() {
        val builder = AppDialog.Builder(activity!!)
        builder.setMessage(R.string.cloud_add_warning)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }
}
