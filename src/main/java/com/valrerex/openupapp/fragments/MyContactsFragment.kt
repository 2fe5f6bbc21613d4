/*
 * Lets the user import the device's contacts into a list. The button checks READ_CONTACTS. If the
 * permission is denied it asks for it through an activity-result launcher; otherwise it goes
 * straight to the view model. Both the direct path and a granted request end in getContacts on the
 * shared view model. The observer on contactsLiveData then turns each emitted list into a new
 * adapter.
 */
package com.valrerex.openupapp.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrerex.openupapp.R
import com.valrerex.openupapp.adapters.ContactsListAdapter
import com.valrerex.openupapp.viewmodels.ContactsViewModel

class MyContactsFragment : Fragment() {
    /**
     * Scoped to the host activity, so the loaded contacts are shared with other fragments of that
     * activity and survive the view being rebuilt while the activity lives.
     */
    private val contactsViewModel: ContactsViewModel by activityViewModels()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val importContactsButton: Button =
            view.findViewById(R.id.import_contacts_button)
        val importContactsProgressBar: ProgressBar =
            view.findViewById(R.id.import_contacts_progressbar)
        val contactsList: RecyclerView = view.findViewById(R.id.contacts_recycler_view)
        contactsList.layoutManager = LinearLayoutManager(requireContext())
        importContactsProgressBar.visibility = View.GONE

        importContactsButton.setOnClickListener {
            importContactsProgressBar.visibility = View.GONE

            /**
             * We Might Not Have The Permission To Read User's Contacts
             * Thats why we will be requesting for that
             * When We Have The Required Permission
             * Lets Ask The ViewModel To Load User's Contacts
             */

            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_DENIED
            ) {
                requestPermissionLauncher.launch(
                    Manifest.permission.READ_CONTACTS
                )
            } else {
              // The permission is already held, so loading starts without prompting.
              contactsViewModel.getContacts()
            }

        }

        /**
         * Lets Observe
         * Once Contacts Are Loaded
         * Lets show Contacts In The Recycler View
         */

        contactsViewModel.contactsLiveData.observe(viewLifecycleOwner) {
            // Observing with viewLifecycleOwner detaches the observer when the view is destroyed.
            // LiveData redelivers its latest value to a new view, so the last loaded list
            // reappears without another tap.
            contacts ->
            contactsList.adapter = ContactsListAdapter(requireContext(), contacts)
        }

    }

    /**
     * Built in a property initializer because registerForActivityResult has to be called before
     * the fragment is started; registering later in the lifecycle throws.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                contactsViewModel.getContacts()
            } else {
                // A refusal only shows this message; the user has to tap the button again to be
                // asked again.
                Toast.makeText(context, "Permission is required to function", Toast.LENGTH_SHORT)
                    .show()
            }
        }


    /**
     * Does nothing beyond the base call and a log line; the launcher above reports its result
     * through its own callback.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e(
            TAG, "onRequestPermissionsResult: My Contacts Fragment " + permissions.contentToString() +
                    " " + requestCode + " " + grantResults.contentToString()
        )
    }

    companion object {
        /**
         * Our Contact Permission request code
         */
        const val CONTACTS_REQUEST_CODE = 145
        private const val TAG = "MyContactsFragment"
    }
}
