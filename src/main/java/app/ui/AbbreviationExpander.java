/*
 * Normalizes informal Italian chat text before keyword matching. expand first fixes misspellings
 * from typoMap, then rewrites colloquial phrases from typoPairs, then uses the pattern built from
 * the abbreviation keys, and finally collapses runs of whitespace and trims. keywords passes that
 * normalized text to ToolCatalog.tokenize and drops stop words and one-character tokens. All
 * tables are static and filled once in the static initializer. There, abbreviations must be
 * assigned before abbreviationPattern, because the pattern is built from its keys.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import screen.SnapshotFormatter;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class AbbreviationExpander {
    /**
     * Read as a Map whose keys, sorted with SortComparator, are combined into abbreviationPattern.
     */
    public static final Object abbreviations;
    /**
     * Ordered list of phrase pairs; expand applies them in list order, so each pair sees the text
     * left by the ones before it.
     */
    public static final List typoPairs;
    /**
     * Read as a Map from a misspelled word to its correct spelling; expand applies it before
     * typoPairs.
     */
    public static final Object typoMap;
    /**
     * Lowercase strings that keywords compares exactly and case-sensitively; expand does not use
     * them.
     */
    public static final Set stopWords;
    public static final aa.k_2 abbreviationPattern;

    public static String expand(String testo) {
        // Blank input such as "" or "   " is returned unchanged, without trimming.
        if (StringsKt.isBlank(testo)) {
            return testo;
        }
        // Whole-word typo corrections; flag 66 = CASE_INSENSITIVE | UNICODE_CASE
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) typoMap).entrySet()) {
            String literal = (String) entry.getKey();
            String replacement = (String) entry.getValue();
            // The lookarounds require that no word character touch either end of the key, so
            // "fatura," matches but the "fatura" inside "faturato" does not; quoting makes the key
            // match as plain text.
            String obj = "(?<!\\w)" + Pattern.quote(literal) + "(?!\\w)";
            Pattern compile = Pattern.compile(obj, 66);
            // The lowercase replacement is inserted whatever the input's case, so "Ricordame la
            // Medisina" becomes "ricordami la medicina".
            testo = compile.matcher(testo).replaceAll(replacement);
        }
        // Colloquial phrases rewritten to their standard form
        for (e9.e_2 pair : (List<e9.e_2>) typoPairs) {
            String literal2 = (String) pair.a;
            String pairSecond = (String) pair.b;
            String obj2 = "(?<!\\w)" + Pattern.quote(literal2) + "(?!\\w)";
            Pattern compile2 = Pattern.compile(obj2, 66);
            testo = compile2.matcher(testo).replaceAll(pairSecond);
        }
        SnapshotFormatter snapshotFormatter = new SnapshotFormatter(28);
        String strF = abbreviationPattern.f(testo, snapshotFormatter);
        // Collapse repeated whitespace left by removed words
        Pattern compile22 = Pattern.compile("\\s{2,}");
        String strReplaceAll22 = compile22.matcher(strF).replaceAll(" ");
        // Trimming removes a space left at either end, for example when a leading word became
        // empty: " accendi luce" becomes "accendi luce".
        return StringsKt.trim(strReplaceAll22).toString();
    }

    /**
     * Returns the filtered tokens of the expanded text, or all tokens when filtering leaves none;
     * for ["accendi", "la", "luce"] it returns ["accendi", "luce"], and for ["ciao"] it returns
     * ["ciao"].
     */
    public static ArrayList<String> keywords(String testo) {
        String expanded = expand(testo);
        ArrayList tokens = ToolCatalog.tokenize(expanded);
        ArrayList filtered = new ArrayList<>();
        for (Object element : tokens) {
            String it = (String) element;
            // Any one-character token is dropped, whether or not it is listed in stopWords.
            if (!stopWords.contains(it) && it.length() >= 2) {
                filtered.add(element);
            }
        }
        // Fall back to all tokens when everything was filtered out
        if (filtered.isEmpty()) {
            // This is the list returned by tokenize itself, not a copy, and it may contain stop
            // words.
            return tokens;
        }
        return filtered;
    }

    static {
        // ao, fra, bro and raga map to the empty string, which is why expand collapses doubled
        // spaces afterwards. Several keys share a value, as xk and xke both give perché. Digit
        // keys such as 6 are bounded by \b too, so the 6 in 16 is not a whole-word match.
        abbreviations = f9.y_2.x(new e9.e_2[]{new e9.e_2("ke", "che"), new e9.e_2("xke", "perché"), new e9.e_2("xk", "perché"), new e9.e_2("nn", "non"), new e9.e_2("cm", "come"), new e9.e_2("cmq", "comunque"), new e9.e_2("qnd", "quando"), new e9.e_2("qnt", "quanto"), new e9.e_2("qll", "quello"), new e9.e_2("ql", "quello"), new e9.e_2("kello", "quello"), new e9.e_2("kella", "quella"), new e9.e_2("tt", "tutto"), new e9.e_2("sn", "sono"), new e9.e_2("x", "per"), new e9.e_2("cn", "con"), new e9.e_2("msg", "messaggio"), new e9.e_2("gg", "giorni"), new e9.e_2("dm", "domani"), new e9.e_2("sett", "settimana"), new e9.e_2("prox", "prossimo"), new e9.e_2("pf", "per favore"), new e9.e_2("grz", "grazie"), new e9.e_2("thx", "grazie"), new e9.e_2("pls", "per favore"), new e9.e_2("vbb", "vabbè"), new e9.e_2("vabbe", "vabbè"), new e9.e_2("c6", "ci sei"), new e9.e_2("6", "sei"), new e9.e_2("risp", "rispondi"), new e9.e_2("cel", "cellulare"), new e9.e_2("tel", "telefono"), new e9.e_2("info", "informazioni"), new e9.e_2("dp", "dopo"), new e9.e_2("anke", "anche"), new e9.e_2("anch", "anche"), new e9.e_2("dv", "dove"), new e9.e_2("qlc", "qualcosa"), new e9.e_2("qlcn", "qualcuno"), new e9.e_2("qlcs", "qualcosa"), new e9.e_2("sl", "solo"), new e9.e_2("smp", "sempre"), new e9.e_2("mlt", "molto"), new e9.e_2("bn", "bene"), new e9.e_2("ksa", "cosa"), new e9.e_2("kome", "come"), new e9.e_2("kuando", "quando"), new e9.e_2("xo", "però"), new e9.e_2("ao", ""), new e9.e_2("fra", ""), new e9.e_2("bro", ""), new e9.e_2("raga", ""), new e9.e_2("condiz", "condizionatore"), new e9.e_2("clima", "condizionatore"), new e9.e_2("temp", "temperatura"), new e9.e_2("luci", "luce"), new e9.e_2("tapp", "tapparella")});
        // Alternation of all abbreviation keys as whole words
        abbreviationPattern = new aa.k_2(a7.n_2.k("\\b(",
                f9.k_2.P(CollectionsKt.sortedWith(((Map) abbreviations).keySet(), new SortComparator(10)), "|", null, null, new SnapshotFormatter(27), 30), ")\\b"), 0);
        // Multi-word colloquial phrases mapped to standard Italian, kept as a List so their order
        // of application is fixed.
        typoPairs = CollectionsKt.listOf(new e9.e_2[]{new e9.e_2("me so scordato", "mi sono dimenticato"), new e9.e_2("me sono scordato", "mi sono dimenticato"), new e9.e_2("me so dimenticato", "mi sono dimenticato"), new e9.e_2("che devo fa", "cosa devo fare"), new e9.e_2("ke devo fa", "cosa devo fare"), new e9.e_2("nn so come", "non so come"), new e9.e_2("sta cosa", "questa cosa"), new e9.e_2("na fattura", "una fattura"), new e9.e_2("er cliente", "il cliente"), new e9.e_2("ar dottore", "al dottore"), new e9.e_2("va buo", "va bene"), new e9.e_2("daje", "dai"), new e9.e_2("nun", "non")});
        // Single-word misspellings mapped to their correct spelling; several can share one target,
        // as medisina, medissina and madesina all become medicina.
        typoMap = f9.y_2.x(new e9.e_2[]{new e9.e_2("medisina", "medicina"), new e9.e_2("medissina", "medicina"), new e9.e_2("madesina", "medicina"), new e9.e_2("pastilia", "pastiglia"), new e9.e_2("promemora", "promemoria"), new e9.e_2("promomeria", "promemoria"), new e9.e_2("ricordmi", "ricordami"), new e9.e_2("ricordame", "ricordami"), new e9.e_2("cancellla", "cancella"), new e9.e_2("cancela", "cancella"), new e9.e_2("obietivo", "obiettivo"), new e9.e_2("obiettvo", "obiettivo"), new e9.e_2("fatturra", "fattura"), new e9.e_2("fatura", "fattura"), new e9.e_2("appuntameto", "appuntamento"), new e9.e_2("apuntamento", "appuntamento"), new e9.e_2("dentsta", "dentista"), new e9.e_2("comppleanno", "compleanno"), new e9.e_2("compleano", "compleanno"), new e9.e_2("buongioro", "buongiorno"), new e9.e_2("buongorno", "buongiorno"), new e9.e_2("buonasea", "buonasera"), new e9.e_2("condizionatre", "condizionatore"), new e9.e_2("condizionatoe", "condizionatore"), new e9.e_2("soggiono", "soggiorno"), new e9.e_2("sogiorno", "soggiorno")});
        // Used only by keywords; matching is exact, so accented and unaccented spellings such as
        // perché and perche are both listed.
        stopWords = SetsKt.setOf(new String[]{"il", "lo", "la", "i", "gli", "le", "un", "uno", "una", "di", "del", "dello", "della", "dei", "degli", "delle", "a", "al", "allo", "alla", "ai", "agli", "alle", "da", "dal", "dalla", "in", "nel", "nella", "su", "sul", "sulla", "con", "per", "tra", "fra", "che", "chi", "cui", "e", "ed", "o", "ma", "se", "non", "piu", "più", "molto", "sono", "sei", "è", "e'", "siamo", "siete", "ho", "hai", "ha", "abbiamo", "avete", "hanno", "era", "essere", "avere", "fare", "mi", "ti", "ci", "si", "vi", "me", "te", "se", "ne", "io", "tu", "lui", "lei", "noi", "voi", "loro", "questo", "questa", "quello", "quella", "cosa", "come", "quando", "dove", "perche", "perché", "quale", "quali", "anche", "ancora", "gia", "già", "poi", "ora", "adesso", "oggi", "domani", "ieri", "sempre", "mai", "solo", "bene", "mio", "mia", "tuo", "tua", "suo", "sua", "nostro", "vostro", "grazie", "favore", "prego", "ciao", "senti", "dimmi", "vorrei", "puoi", "potresti", "devi", "devo", "va", "vai", "un po", "po"});
    }
}
