/*
 * Holds one offered appointment as strings set through setters. There are no getters, so the list
 * screen reads the package-private fields directly.
 */
package com.fenvarix.evesalon.appointments;

/**
 * One last-minute appointment the salon offers (LASTMIN_APPTS_DYN appt_list row).
 */
public class AvailableApptObj {
	/**
	 * Every field is null until its setter runs. appt_id is stored but is not among the fields the
	 * list row shows.
	 */
	String appt_id, date, time, service, with, notes;

	public void setAppt_id(String appt_id) { this.appt_id = appt_id; }
	public void setDate(String date) { this.date = date; }
	public void setTime(String time) { this.time = time; }
	public void setService(String service) { this.service = service; }
	public void setWith(String with) { this.with = with; }
	public void setNotes(String notes) { this.notes = notes; }
}
