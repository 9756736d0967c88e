package com.fenvarix.evesalon.appointments;

/**
 * One chip of the request form (Reservation): a chosen service, with its menu id and category, or
 * a chosen service provider.
 */
public class ReservObj {
	String service, service_provider, menuId, service_type;

	public String getService() { return service; }
	public void setService(String service) { this.service = service; }
	public String getService_provider() { return service_provider; }
	public void setService_provider(String service_provider) { this.service_provider = service_provider; }
	public void setMenuId(String menuId) { this.menuId = menuId; }
	public String getService_type() { return service_type; }
	public void setService_type(String service_type) { this.service_type = service_type; }
}
