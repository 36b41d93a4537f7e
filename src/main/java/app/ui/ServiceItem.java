/*
 * Value record for one service entry: key, label, a purpose description, whether it is active, its
 * list of pages and a purchase URL, with field-wise equality, a consistent hash and an
 * Italian-labelled toString.
 */
package app.ui;

import java.util.ArrayList;

import app.runner.TextFormat;

public final class ServiceItem {
    public final boolean active;
    public final String key;
    public final String label;
    public final ArrayList pages;
    public final String purchaseUrl;
    public final String purpose;

    public ServiceItem(String key, String label, String purpose, boolean active, ArrayList pages, String purchaseUrl) {
        this.key = key;
        this.label = label;
        this.purpose = purpose;
        this.active = active;
        this.pages = pages;
        this.purchaseUrl = purchaseUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceItem)) {
            return false;
        }
        ServiceItem serviceItem = (ServiceItem) obj;
        // Calls equals on each String directly, so every string field must be non-null; pages
        // compare element by element, as ArrayList equality does.
        return this.key.equals(serviceItem.key) && this.label.equals(serviceItem.label) && this.purpose.equals(serviceItem.purpose) && this.active == serviceItem.active && this.pages.equals(serviceItem.pages) && this.purchaseUrl.equals(serviceItem.purchaseUrl);
    }

    @Override
    public final int hashCode() {
        // Mixes key, label, purpose, active, pages and purchaseUrl in that order, multiplying by
        // 31 between steps, matching the fields equals compares.
        return this.purchaseUrl.hashCode() + ((this.pages.hashCode() + ((Boolean.hashCode(this.active) + TextFormat.addHash(TextFormat.addHash(this.key.hashCode() * 31, 31, this.label), 31, this.purpose)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return TextFormat.builderOf("Servizio(chiave=", this.key, ", etichetta=", this.label, ", aCosaServe=").append(this.purpose)
                .append(", attivo=").append(this.active).append(", pagine=").append(this.pages).append(", urlAcquisto=")
                .append(this.purchaseUrl).append(")").toString();
    }
}
