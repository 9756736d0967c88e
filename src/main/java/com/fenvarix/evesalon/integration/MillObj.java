/*
 * Serializable holder for one appointment. MillList fills the package-private fields straight from
 * the server JSON and passes whole objects to BookConfirm as an intent extra. Getters and setters
 * cover the other fields, and toString prints every field for debugging.
 */
package com.fenvarix.evesalon.integration;

import java.io.Serializable;
import java.util.Date;

public class MillObj implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    int apptId;
    String apptService;
    /**
     * Display text in the "dd MMM, yyyy hh:mm a" pattern, derived from date.
     */
    String apptDate;
    int isConfirmed;
    String empName;

    /**
     * Start time parsed from the server's date and time strings, or the current time when parsing
     * failed.
     */
    Date date;
    String services;
    String type;
    /**
     * doParse fills ap_id and apd_id; apId and apdId are separate fields with their own accessors
     * and are not set by that parse.
     */
    String ap_id;
    String staff_id;
    String service_id;
    String location;
    /**
     * Raw time string from the server, sent back unchanged in cancel requests.
     */
    String time;
    public String apdId;
    public String apId;
    String apd_id;

    String servicePrice;
    /**
     * Receipt-style amounts and identifiers, all kept as strings.
     */
    public String gcbal, loyaltyPts, subTotal, tax, total, tender, id;

    public String getApptService() {
        return apptService;
    }

    public void setApptService(String apptService) {
        this.apptService = apptService;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns apdId, which is a different field from the apd_id returned by getApd_id.
     */
    public String getApdId() {
        return apdId;
    }

    public void setApdId(String apdId) {
        this.apdId = apdId;
    }

    /**
     * Returns apId, which is a different field from the ap_id returned by getAp_id.
     */
    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public String getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(String staff_id) {
        this.staff_id = staff_id;
    }

    public String getAp_id() {
        return ap_id;
    }

    public void setAp_id(String ap_id) {
        this.ap_id = ap_id;
    }

    public String getApd_id() {
        return apd_id;
    }

    public void setApd_id(String apd_id) {
        this.apd_id = apd_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }


    public String getGcbal() {
        return gcbal;
    }

    public void setGcbal(String gcbal) {
        this.gcbal = gcbal;
    }

    public String getLoyaltyPts() {
        return loyaltyPts;
    }

    public void setLoyaltyPts(String loyaltyPts) {
        this.loyaltyPts = loyaltyPts;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTender() {
        return tender;
    }

    public void setTender(String tender) {
        this.tender = tender;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Includes both spellings of the appointment ids, so the output shows which of them were
     * actually filled.
     */
    @Override
    public String toString() {
        return "MillObj{" +
                "apptId=" + apptId +
                ", apptService='" + apptService + '\'' +
                ", apptDate='" + apptDate + '\'' +
                ", isConfirmed=" + isConfirmed +
                ", empName='" + empName + '\'' +
                ", date=" + date +
                ", services='" + services + '\'' +
                ", type='" + type + '\'' +
                ", ap_id='" + ap_id + '\'' +
                ", staff_id='" + staff_id + '\'' +
                ", service_id='" + service_id + '\'' +
                ", location='" + location + '\'' +
                ", time='" + time + '\'' +
                ", apdId='" + apdId + '\'' +
                ", apId='" + apId + '\'' +
                ", apd_id='" + apd_id + '\'' +
                ", servicePrice='" + servicePrice + '\'' +
                ", gcbal='" + gcbal + '\'' +
                ", loyaltyPts='" + loyaltyPts + '\'' +
                ", subTotal='" + subTotal + '\'' +
                ", tax='" + tax + '\'' +
                ", total='" + total + '\'' +
                ", tender='" + tender + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
