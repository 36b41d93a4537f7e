package app.ui;

import java.util.List;

import format.TextFormatter;
import helpers.HashUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Value class for one area; equality and hashing cover all eight fields.
 */
public final class AreaInfo {
    public final List<String> capabilities;
    public final List services;
    public final String sourceId;
    public final String journal;
    public final String label;
    public final String logo;
    public final String sourceName;
    public final List<String> tools;

    public AreaInfo(String sourceId, String sourceName, String label, String logo, String journal, List capabilities, List tools, List services) {
        // Only sourceId is checked here, yet equals and hashCode dereference the other strings and
        // lists, so they must be non-null too.
        Intrinsics.checkNotNullParameter(sourceId, "fonteId");
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.label = label;
        this.logo = logo;
        this.journal = journal;
        this.capabilities = capabilities;
        this.tools = tools;
        this.services = services;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof AreaInfo) && Intrinsics.areEqual(this.sourceId, ((AreaInfo) obj).sourceId) && this.sourceName.equals(((AreaInfo) obj).sourceName) && this.label.equals(((AreaInfo) obj).label) && this.logo.equals(((AreaInfo) obj).logo) && this.journal.equals(((AreaInfo) obj).journal) && this.capabilities.equals(((AreaInfo) obj).capabilities) && this.tools.equals(((AreaInfo) obj).tools) && this.services.equals(((AreaInfo) obj).services);
    }

    public int hashCode() {
        return this.services.hashCode() + ((this.tools.hashCode() + ((this.capabilities.hashCode() + HashUtils.mixString(HashUtils.mixString(HashUtils.mixString(HashUtils.mixString(this.sourceId.hashCode() * 31, 31, this.sourceName), 31, this.label), 31, this.logo), 31, this.journal)) * 31)) * 31);
    }

    public String toString() {
        StringBuilder l = HashUtils.startBuilder("Area(fonteId=", this.sourceId, ", fonteNome=", this.sourceName, ", etichetta=");
        TextFormatter.appendPairs(l, this.label, ", logo=", this.logo, ", diario=");
        l.append(this.journal);
        l.append(", puo=");
        l.append(this.capabilities);
        l.append(", strumenti=");
        l.append(this.tools);
        l.append(", servizi=");
        l.append(this.services);
        l.append(")");
        return l.toString();
    }
}
