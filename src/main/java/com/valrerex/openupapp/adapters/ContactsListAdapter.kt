/*
 * Shows a list of phone contacts in a RecyclerView, one row per entry of data, with the contact's
 * name, number and a send button. The adapter inflates one row layout per holder. On each bind it
 * hands the entry at that position to the holder, which fills its text views and sets the button
 * to open a link built from the number.
 */
package com.valrerex.openupapp.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrerex.openupapp.R
import com.valrerex.openupapp.model.PhoneContact

import java.util.ArrayList

class ContactsListAdapter( val context: Context,
                           val data: ArrayList<PhoneContact>) : RecyclerView.Adapter<ContactsListAdapter.ContactItemViewHolder>() {


    /**
     * attachToRoot is false because RecyclerView attaches the row itself, while the parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactItemViewHolder {
        return ContactItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_contact_list_item,parent,false))
    }

    override fun onBindViewHolder(holder: ContactItemViewHolder, position: Int) {
        val item = data[position]
        holder.bindData(item)
    }

    override fun getItemCount() = data.size


    class ContactItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        private val contactName = itemView.findViewById<TextView>(R.id.contact_name)
        private val contactNumber = itemView.findViewById<TextView>(R.id.contact_number)
        private val sendMessageButton = itemView.findViewById<ImageButton>(R.id.contact_send_button)

        /**
         * This runs again whenever a recycled holder shows another position, so the click listener
         * is replaced on each bind and a tap opens the link of the contact currently shown.
         */
        fun bindData(contact: PhoneContact){
            contactName.text = contact.name
            contactNumber.text = contact.phoneNumber.toString()

            val url = "http://wa.me/"+contact.phoneNumber+"?text=Hello"
            sendMessageButton.setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                itemView.context.startActivity(i)
            }

        }
    }

}
