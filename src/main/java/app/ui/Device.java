/*
 * Value record tying an accessory, known by MAC address, name and AccessoryType, to a chat id,
 * with field-by-field equality, a matching hash and an Italian-labelled toString.
 */
package app.ui;

import app.runner.TextFormat;
import kotlin.jvm.internal.Intrinsics;

public final class Device {
    public final String chatId;
    public final String mac;
    public final String name;
    public final AccessoryType type;

    public Device(String mac, String name, AccessoryType accessoryType, String chatId) {
        this.mac = mac;
        this.name = name;
        this.type = accessoryType;
        this.chatId = chatId;
    }

    // Copy of the device bound to another chat.
    public static Device withChatId(Device device, String chatId) {
        return new Device(device.mac, device.name, device.type, chatId);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Device)) {
            return false;
        }
        Device other = (Device) obj;
        return Intrinsics.areEqual(this.mac, other.mac) && Intrinsics.areEqual(this.name, other.name) && this.type == other.type && Intrinsics.areEqual(this.chatId, other.chatId);
    }

    public final int hashCode() {
        // Combines mac, name, type and chatId in the order equals checks them, with the usual 31
        // multiplier.
        return this.chatId.hashCode() + ((this.type.hashCode() + TextFormat.addHash(this.mac.hashCode() * 31, 31, this.name)) * 31);
    }

    public final String toString() {
        return TextFormat.builderOf("Dispositivo(mac=", this.mac, ", nome=", this.name, ", tipo=").append(this.type)
                .append(", chatId=").append(this.chatId).append(")").toString();
    }
}
