/*
 * Plain holder with two shapes. The seven-argument constructor fills a voucher's fields and leaves
 * amount and percentage null, while the empty constructor plus setAmount and setPercentage builds
 * a discount tier whose voucher fields stay null.
 */
package com.fenvarix.evesalon.giftcards;

/**
 * A gift card (voucher code, value, sender, recipient, message) as the server lists it, or a
 * discount tier (amount and percentage) of the gift-card settings.
 */
public class GiftcardObj {
    private String voucherCode, voucherValue, fromName, fromEmail, toName, toEmail, message;
    /**
     * Only the tier shape uses these. Values are kept as strings and are never parsed here.
     */
    private String amount, percentage;

    public GiftcardObj() {
    }

    public GiftcardObj(String voucherCode, String voucherValue, String fromName, String fromEmail, String toName,
                       String toEmail, String message) {
        this.voucherCode = voucherCode;
        this.voucherValue = voucherValue;
        this.fromName = fromName;
        this.fromEmail = fromEmail;
        this.toName = toName;
        this.toEmail = toEmail;
        this.message = message;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public String getVoucherValue() {
        return voucherValue;
    }

    public String getFromName() {
        return fromName;
    }

    public String getMessage() {
        return message;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
