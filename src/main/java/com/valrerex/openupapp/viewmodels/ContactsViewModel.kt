/*
 * Reads every phone row from the device contacts and publishes a deduplicated list of PhoneContact
 * through LiveData. getContacts launches loadContacts on the IO dispatcher. loadContacts queries
 * the contacts provider sorted by display name and normalizes each comma-separated number. It then
 * posts the list with postValue, so observers receive it on the main thread. A number shared by
 * several contacts appears once, under the first name in sort order.
 */
package com.valrerex.openupapp.viewmodels

import android.app.Application
import android.content.ContentResolver
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valrerex.openupapp.model.PhoneContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactsViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "ContactsViewModel"
    }

    /**
     * Holds no value until a load posts; each successful load replaces the whole list.
     */
    var contactsLiveData: MutableLiveData<ArrayList<PhoneContact>> = MutableLiveData()

    fun getContacts() {
        Log.d(
            TAG,
            "getContacts: called launching coroutine"
        )
        // The query runs on the IO dispatcher, off the main thread; results are posted.
        viewModelScope.launch(Dispatchers.IO) {
            loadContacts()
        }
    }

    private fun loadContacts() {
        Log.d(TAG, "loadContacts: called")
        try {
            val cr: ContentResolver = getApplication<Application>().contentResolver
            // With null selection and arguments every phone row is returned; a null cursor is
            // handled after the loop.
            val phones: Cursor? = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  //* Name attribute of the phone number
                    ContactsContract.CommonDataKinds.Phone.NUMBER // Actual phone number
                ),  //* Columns to return
                null,  //* Selection criteria
                null,  //* No arguments - return all
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME // Sort order
            )

            val contacts = ArrayList<PhoneContact>()
            // Holds the normalized numbers already added, so only the first row with a given
            // number keeps it.
            val found = HashSet<String>()

            phones?.use {
                while (it.moveToNext()) {
                    // A row without a name is listed with an empty one.
                    val name: String =
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) ?: ""
                    val numbersUnfiltered: String =
                        it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))

                    // split the numbers by comma. if length is atleast 10 then
                    // filter out spaces, leading 0s, prepend +91 if length is 10
                    numbersUnfiltered
                        .split(",")
                        .forEach { numberUnfiltered ->
                            if (numberUnfiltered.length >= 10) {
                                // The length test above counts spaces. For example "098765 43210"
                                // becomes "09876543210", then "9876543210", then "+919876543210".
                                var number = numberUnfiltered.replace(" ", "")

                                if (number.startsWith("0")) {
                                    number = number.substring(1)
                                }

                                // Numbers of any other length, such as ones already starting with
                                // "+", are kept unchanged.
                                if (number.length == 10) {
                                    number = "+91$number"
                                }

                                // Duplicates are checked on the normalized form, so "09876543210"
                                // and "+919876543210" collapse into one entry.
                                if (!found.contains(number)) {
                                    found.add(number)

                                    contacts.add(
                                        PhoneContact(name, number)
                                    )
                                }
                            }
                        }
                }

                phones.close()
                Log.e(TAG, "loadContacts: $contacts")
                // postValue is needed because this runs on a background thread.
                contactsLiveData.postValue(contacts)
            } ?: run {
                // A null cursor posts nothing, so observers keep whatever value they had.
                Log.e(TAG, "loadContacts: empty results")
            }

        } catch (e: Exception) {
            // Any failure, such as a missing column, ends the load without posting a list.
            print("Exception occurred while getting contacts ${e.message}")
        }
    }
}
