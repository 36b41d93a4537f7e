/*
 * One comparator class whose sortKind picks among sixteen unrelated orderings. Each ordering casts
 * its arguments to a fixed element type, so a kind must only be used on lists of that type or the
 * casts throw. Orderings that compare right with left sort descending and the rest sort ascending,
 * and compareValues puts null before any value.
 */
package app.ui;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class SortComparator implements Comparator {
  public final int sortKind;

  public SortComparator(int sortKind) {
    this.sortKind = sortKind;
  }

  @Override
  public final int compare(Object left, Object right) {
    switch (this.sortKind) {
      case 0:
        // Newest first by the "date" string, compared as text, so it follows date order only for
        // formats that sort lexically. A missing date becomes "" and comes last.
        return ComparisonsKt.compareValues(((JSONObject) ((Pair) right).getSecond()).optString("date"), ((JSONObject) ((Pair) left).getSecond()).optString("date"));
      case 1:
        ConnectionType connectionType = ConnectionType.WORDPRESS;
        // Entries whose connection type is WORDPRESS come first, because true sorts after false
        // and the arguments are swapped.
        return ComparisonsKt.compareValues(Boolean.valueOf(((Connection) ((Pair) right).getFirst()).type == connectionType), Boolean.valueOf(((Connection) ((Pair) left).getFirst()).type == connectionType));
      case 2:
        // Oldest file first by lastModified.
        return ComparisonsKt.compareValues(Long.valueOf(((File) left).lastModified()), Long.valueOf(((File) right).lastModified()));
      case 3:
        return ComparisonsKt.compareValues((Double) ((e9.e_2) right).getFirst(), (Double) ((e9.e_2) left).getFirst());
      case 4:
        return ComparisonsKt.compareValues((Double) ((Pair) right).getFirst(), (Double) ((Pair) left).getFirst());
      case 5:
        return ComparisonsKt.compareValues((Double) ((e9.e_2) right).getFirst(), (Double) ((e9.e_2) left).getFirst());
      case 6:
        return ComparisonsKt.compareValues((Double) ((Map.Entry) right).getValue(), (Double) ((Map.Entry) left).getValue());
      case 7:
        // Newest chat first by createdAt.
        return ComparisonsKt.compareValues(((Chat) right).createdAt, ((Chat) left).createdAt);
      case 8:
        return ComparisonsKt.compareValues((Double) ((Triple) right).getFirst(), (Double) ((Triple) left).getFirst());
      case 9:
        return ComparisonsKt.compareValues(((ModelInfo) left).modelId, ((ModelInfo) right).modelId);
      case 10:
        // Longest string first; for example, "abcd" sorts before "ab".
        return ComparisonsKt.compareValues(Integer.valueOf(((String) right).length()), Integer.valueOf(((String) left).length()));
      case 11:
        // Oldest message first by timestamp.
        return ComparisonsKt.compareValues(Long.valueOf(((Message) left).timestamp), Long.valueOf(((Message) right).timestamp));
      case 12:
        return ComparisonsKt.compareValues(((Clip) right).date, ((Clip) left).date);
      case 13:
        // Compares the numeric part after the last dot; missing or non-numeric parts count as 0.
        String leftName = (String) left;
        // For example, "v.9" and "v.10" give 9 and 10, so "v.9" comes first. A name with no dot is
        // parsed whole, so "12" counts as 12.
        Integer leftNumber = StringsKt.toIntOrNull(StringsKt.substringAfterLast(leftName, '.', leftName));
        if (leftNumber == null) {
          leftNumber = 0;
        }
        String rightName = (String) right;
        Integer rightNumber = StringsKt.toIntOrNull(StringsKt.substringAfterLast(rightName, '.', rightName));
        if (rightNumber == null) {
          rightNumber = 0;
        }
        return ComparisonsKt.compareValues(leftNumber, rightNumber);
      case 14:
        // Locale.ROOT keeps the lowercasing independent of the device language.
        String leftLower = ((String) ((Pair) left).getFirst()).toLowerCase(Locale.ROOT);
        String rightLower = ((String) ((Pair) right).getFirst()).toLowerCase(Locale.ROOT);
        return ComparisonsKt.compareValues(leftLower, rightLower);
      default:
        // Pairs whose second string starts with lowercase "it" come first. The match is
        // case-sensitive, so "IT" does not count.
        return ComparisonsKt.compareValues(Boolean.valueOf(StringsKt.startsWith((String) ((Pair) right).getSecond(), "it", false)), Boolean.valueOf(StringsKt.startsWith((String) ((Pair) left).getSecond(), "it", false)));
    }
  }
}
