/*
 * Pairs a contact's display name with one normalized phone number.
 */
package com.valrerex.openupapp.model

data class PhoneContact(
    val name:String,
    val phoneNumber:String
)
