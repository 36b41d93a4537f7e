/*
 * Immutable value holder for a channel: key, name, icon, site and two flags, with value-based
 * equality, hashing and an Italian-labelled text form.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelInfo {
  public final String icon;
  public final boolean inFeed;
  public final String key;
  public final String name;
  public final String site;
  public final boolean hasUpdates;

  public ChannelInfo(String key, String name, String icon, String site, boolean inFeed, boolean hasUpdates) {
    this.key = key;
    this.name = name;
    this.icon = icon;
    this.site = site;
    this.inFeed = inFeed;
    this.hasUpdates = hasUpdates;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ChannelInfo)) {
      return false;
    }
    ChannelInfo channelInfo = (ChannelInfo) other;
    // Strings are compared null-safely through Intrinsics.areEqual, so two instances match only
    // when all six fields match.
    return Intrinsics.areEqual(this.key, channelInfo.key) && Intrinsics.areEqual(this.name, channelInfo.name) && Intrinsics.areEqual(this.icon, channelInfo.icon) && Intrinsics.areEqual(this.site, channelInfo.site) && this.inFeed == channelInfo.inFeed && this.hasUpdates == channelInfo.hasUpdates;
  }

  @Override
  public final int hashCode() {
    // Folds the fields with factor 31 in the order key, name, icon, site, inFeed, hasUpdates, and
    // Boolean.hashCode gives 1231 for true and 1237 for false. Unlike equals, it calls hashCode on
    // each string, so all four strings must be non-null.
    return Boolean.hashCode(this.hasUpdates) + ((Boolean.hashCode(this.inFeed) + (((this.key.hashCode() * 31 + this.name.hashCode()) * 31 + this.icon.hashCode()) * 31 + this.site.hashCode()) * 31) * 31);
  }

  @Override
  public final String toString() {
    // Produces, for example, Chi(chiave=k1, nome=News, icona=i.png, sito=s, nelFeed=true,
    // aggiornamenti=false).
    StringBuilder sb = new StringBuilder("Chi(chiave=");
    sb.append(this.key);
    sb.append(", nome=");
    sb.append(this.name);
    sb.append(", icona=");
    sb.append(this.icon);
    sb.append(", sito=");
    sb.append(this.site);
    sb.append(", nelFeed=");
    sb.append(this.inFeed);
    sb.append(", aggiornamenti=");
    sb.append(this.hasUpdates);
    sb.append(")");
    return sb.toString();
  }
}
