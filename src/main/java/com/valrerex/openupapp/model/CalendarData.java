/*
 * Holds one calendar event's four string fields, set and read through plain getters and setters
 * with no parsing or checks, so any field never set reads as null.
 */
package com.valrerex.openupapp.model;

/**
 * One calendar event tag: name, date, image link and description, all as the server sends them.
 */
public class CalendarData {

    String eventName;
    /**
     * Kept as unparsed text, so comparing two dates compares strings, not calendar order.
     */
    String eventDate;
    String eventImage;
    String eventDescription;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventImage() {
        return eventImage;
    }

    public void setEventImage(String eventImage) {
        this.eventImage = eventImage;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }
}
