/*
 * Decides which configured chat should receive a spoken or typed sentence by trying a fixed
 * sequence of stages and returning at the first one that yields a chat. The stages, in order, are
 * an explicit trigger phrase naming a chat, a chat's wake word or name, keyword similarity against
 * tool suggestions and saved recipes, a term-weight model, a structured choice asked of the
 * "marvin" chat, and finally staying with the last chat used for plain questions. Each successful
 * stage ends in dispatchTo, which stores the chosen chat id as the last one used in shared
 * preferences, so earlier decisions feed the stickiness checks of later calls. A blank sentence or
 * no eligible chat yields NoReason, and a sentence that no stage places comes back as a
 * PhraseRequest.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import screen.SnapshotFormatter;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class ChatRouter {
    /**
     * Anchored at the start and case-insensitive: a sentence counts as a question only if it opens
     * with one of these Italian question or request words, and only the final last-chat fallback
     * uses this.
     */
    public static final aa.k_2 questionPattern = new aa.k_2("(?i)^\\s*(che|cosa|quanto|quanta|quanti|quante|quando|dove|come|quale|quali|chi|dimmi|dammi|mostra|elenca|leggi|c'è|c'e|ci sono|sai|puoi dirmi)\\b");
    /**
     * Not anchored: one of these action verbs anywhere as a whole word marks the sentence as
     * acting, which forces the model's tipo to agisce and blocks the last-chat fallback.
     */
    public static final aa.k_2 commandPattern = new aa.k_2("(?i)\\b(accendi|spegni|apri|chiudi|avvia|ferma|manda|invia|paga|compra|acquista|elimina|cancella|rimuovi|sposta|imposta|metti|alza|abbassa|prenota|disdici|annulla|riavvia|aggiorna|salva|crea)\\b");
    /**
     * Together with cachedChatNames this forms a one-entry static cache of the chat listing sent
     * to the model; the listing is rebuilt when nothing is cached yet or when the key computed
     * from the current candidates differs from this one.
     */
    public static String cachedChatNamesKey = "";
    public static String cachedChatNames;

    public static RouteResult route(Context context, String message) {
        try {
            String testo = StringsKt.trim(message).toString();
            // A sentence that is blank after trimming stops routing at once.
            if (StringsKt.isBlank(testo)) return new NoReason("frase vuota");
            Iterable lista = AssistantHelpers.loadChats(context);
            final ArrayList candidate = new ArrayList();
            Iterator it = lista.iterator();
            while (it.hasNext()) {
                Object item = it.next();
                Chat ch = (Chat) item;
                // The "marvin" chat is never a target because it is the one asked to choose in the
                // model stage; unconfigured chats are skipped too, and every later stage picks
                // only from candidate.
                if (!Objects.equals(ch.id, "marvin") && ch.isConfigured()) candidate.add(item);
            }
            if (candidate.isEmpty()) return new NoReason("nessuna chat pronta oltre me");
            SharedPreferences depMem = context.getSharedPreferences("soway_deposito", 0);
            // The trigger phrase is configurable; a missing value falls back to the default, and
            // the trimmed result may still be blank.
            String formulaInnesto = depMem.getString("formula_innesto", "innestati su");
            String iniennesto = StringsKt.trim(formulaInnesto != null ? formulaInnesto : "innestati su").toString();
            final aa.k_2 rgx;
            if (StringsKt.isBlank(iniennesto)) {
                // An empty lookahead matches at no position in regex syntax, so a blank trigger
                // phrase disables the explicit trigger stage.
                rgx = new aa.k_2("(?!)");
            } else {
                // the trigger phrase matches word by word, whatever whitespace separates the words
                Pattern pSpazi = Pattern.compile("\\s+");
                Matcher mSpazi = pSpazi.matcher(iniennesto);
                List pezzi;
                // With no whitespace the phrase stays a single word; otherwise it is cut at each
                // whitespace run, e.g. "innestati su" gives ["innestati", "su"].
                if (!mSpazi.find()) {
                    pezzi = CollectionsKt.listOf(iniennesto);
                } else {
                    ArrayList parti = new ArrayList(10);
                    int inizio = 0;
                    do {
                        parti.add(iniennesto.subSequence(inizio, mSpazi.start()).toString());
                        inizio = mSpazi.end();
                    } while (mSpazi.find());
                    parti.add(iniennesto.subSequence(inizio, iniennesto.length()).toString());
                    pezzi = parti;
                }
                ArrayList quotati = new ArrayList(CollectionsKt.collectionSizeOrDefault(pezzi, 10));
                // Pattern.quote makes each configured word literal, so punctuation typed into the
                // phrase is not read as regex syntax.
                for (Object pezzo : pezzi) quotati.add(Pattern.quote((String) pezzo));
                // Word boundaries keep the phrase from matching inside longer words, and an
                // optional following su, in, a or con belongs to the same match.
                rgx = new aa.k_2("(?i)\\b" + f9.k_2.P(quotati, "\\s+", null, null, null, 62) + "\\b\\s*(su|in|a|con)?\\s*");
            }
            if (rgx.a(testo)) {
                String dietro = rgx.e(testo, " ");
                // The remainder is first resolved as a chat phrase; findChatByName only returns
                // candidates.
                Chat chat = findChatByName(context, dietro, candidate);
                if (chat == null) {
                    // Fallback: the remainder is split on every run of characters that are neither
                    // letters nor digits, and each non-blank word is compared with each
                    // candidate's trimmed name; the first candidate in list order with a word
                    // scoring at least 0.7 wins.
                    Pattern pParole = Pattern.compile("[^\\p{L}\\p{N}]+");
                    Matcher mParole = pParole.matcher(dietro);
                    List parole;
                    if (!mParole.find()) {
                        parole = CollectionsKt.listOf(dietro);
                    } else {
                        ArrayList parti = new ArrayList(10);
                        int inizio = 0;
                        do {
                            parti.add(dietro.subSequence(inizio, mParole.start()).toString());
                            inizio = mParole.end();
                        } while (mParole.find());
                        parti.add(dietro.subSequence(inizio, dietro.length()).toString());
                        parole = parti;
                    }
                    // Splitting leaves empty pieces when the text starts or ends with spaces or
                    // punctuation; these are dropped here.
                    final List querety = new ArrayList();
                    for (Object obj : parole) {
                        String p = (String) obj;
                        if (!StringsKt.isBlank(p)) querety.add(p);
                    }
                    if (!querety.isEmpty()) {
                        Iterator it2 = candidate.iterator();
                        while (it2.hasNext()) {
                            Object item = it2.next();
                            Chat ch = (Chat) item;
                            final String nome = StringsKt.trim(ch.name).toString();
                            if (!StringsKt.isBlank(nome) && !querety.isEmpty()) {
                                // a chat is named when any spoken word resembles its name closely enough
                                boolean somiglia = false;
                                for (Object parola : querety) {
                                    String parolaMin = ((String) parola).toLowerCase(Locale.ROOT);
                                    String nomeMin = nome.toLowerCase(Locale.ROOT);
                                    if (ToolCatalog.wordScore(parolaMin, CollectionsKt.listOf(nomeMin)) >= 0.7) {
                                        somiglia = true;
                                        break;
                                    }
                                }
                                if (somiglia) {
                                    chat = ch; break;
                                }
                            }
                        }
                    }
                }
                // If no chat was identified, the sentence falls through to the wake-word stage
                // below with its trigger words still in it.
                if (chat != null) {
                    String parolaSveglia = chat.wakeWord;
                    // The wake word is stripped when one is set, otherwise the chat name, so only
                    // the request itself reaches the chat.
                    final String vera = AssistantHelpers.stripWakeWord(dietro, StringsKt.isBlank(parolaSveglia) ? chat.name : parolaSveglia);
                    Pattern pEe = Pattern.compile("(?i)^\\s*(e|poi|quindi)\\b");
                    // Leading e, poi or quindi is removed, then the text is trimmed, stripped of
                    // leading , . : ; and trimmed again, e.g. " e, accendi la luce" becomes
                    // "accendi la luce".
                    String q = pEe.matcher(vera).replaceAll("");
                    String domanda = StringsKt.trim(StringsKt.trimStart(StringsKt.trim(q).toString(), ',', '.', ':', ';')).toString();
                    return dispatchTo(context, chat, domanda, "innesto esplicito");
                }
            }
            // Wake-word stage: the abbreviation-expanded sentence is matched as a chat phrase, but
            // the original trimmed sentence is the one that gets its wake word stripped and
            // forwarded.
            Chat asr = findChatByName(context, AbbreviationExpander.expand(testo), candidate);
            if (asr != null) return dispatchTo(context, asr, AssistantHelpers.stripWakeWord(testo, StringsKt.isBlank(asr.wakeWord) ? asr.name : asr.wakeWord), "parola di sveglia");
            final ArrayList keywords = AbbreviationExpander.keywords(testo);
            Chat probabile = null;
            if (!keywords.isEmpty()) {
                // indizi keeps, for each chat id, the highest somiglianza among the tool
                // suggestions; a chat is only stored once some suggestion scores above 0.0.
                HashMap indizi = new HashMap();
                JSONArray suggerimenti = AssistantHelpers.suggestToolCalls(context, "marvin", AbbreviationExpander.expand(testo), true);
                int len = suggerimenti.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = suggerimenti.optJSONObject(i);
                    if (jsonObject != null) {
                        String chat = jsonObject.optString("chat"); Double somiglianza = (Double) indizi.get(chat);
                        double dOptDouble = jsonObject.optDouble("somiglianza", 0.0);
                        if (dOptDouble > (somiglianza != null ? somiglianza : 0.0)) indizi.put(chat, dOptDouble);
                    }
                }
                // The last chat used is looked for among the candidates; the stored id is reread
                // from preferences on every iteration.
                Iterator it3 = candidate.iterator();
                while (it3.hasNext()) {
                    Object item = it3.next();
                    Chat ch = (Chat) item;
                    String preferences = ch.id;
                    SharedPreferences preferences2 = context.getSharedPreferences("soway_deposito", 0);
                    String ultimaInnestata = preferences2.getString("ultima_innestata", "");
                    boolean vuota = Objects.equals(preferences, ultimaInnestata != null ? ultimaInnestata : "");
                    if (vuota) { probabile = ch; break; }
                }
                double punteggio;
                // The last chat keeps the sentence with a score of 0.7 or more, while another chat
                // must exceed 0.7 strictly and be the highest, so a last chat at exactly 0.70
                // stays but a different chat at 0.70 is ignored.
                if (probabile != null && (punteggio = scoreChat(context, keywords, probabile, indizi)) >= 0.7) {
                    Log.i("SoWayCentralino", "indizi -> " + probabile.name + " (resta dov'era, " + String.format("%.2f", punteggio) + ")");
                } else {
                    double iScore = 0.7; Chat best = null;
                    Iterator it4 = candidate.iterator();
                    while (it4.hasNext()) {
                        Object item = it4.next();
                        Chat cc = (Chat) item;
                        // The last chat is skipped here because its score already failed the
                        // check; if no other chat exceeds 0.7, probabile becomes null even when a
                        // last chat was found.
                        if (!Objects.equals(cc.id, probabile != null ? probabile.id : null)) {
                            double dew = scoreChat(context, keywords, cc, indizi);
                            if (dew > iScore) { iScore = dew; best = cc; }
                        }
                    }
                    probabile = best;
                    if (probabile != null) Log.i("SoWayCentralino", "indizi -> " + probabile.name + " (" + String.format("%.2f", iScore) + ")");
                }
            }
            // Past this point probabile is null, since any non-null value has just been
            // dispatched.
            if (probabile != null) return dispatchTo(context, probabile, testo, "indizi");
            // Term-weight stage: the cached model is used when present, otherwise it is loaded,
            // and a null model skips the stage.
            ModelSnapshot indici = AssistantHelpers.cachedModel != null ? AssistantHelpers.cachedModel : AssistantHelpers.loadModel(context);
            e9.e_2 relation = null;
            if (indici != null) {
                ArrayList parsed = AbbreviationExpander.keywords(testo);
                if (!parsed.isEmpty()) {
                    // The sentence's keywords are weighted with the model's idf table, and the
                    // stage stops if no weighted term remains.
                    Map params = AssistantHelpers.weighTerms(parsed, (LinkedHashMap) indici.idf);
                    if (!params.isEmpty()) {
                        Map modelCount = indici.weights;
                        LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(modelCount.size()));
                        // Each chat's score is the dot product of the sentence weights with that
                        // chat's weights, with terms the chat lacks counting as zero; e.g.
                        // sentence {luce: 2.0, cucina: 1.0} against chat {luce: 0.5} gives 1.0.
                        for (Map.Entry entriesEwwe : (Set<Map.Entry>) modelCount.entrySet()) {
                            Object chatId = entriesEwwe.getKey();
                            Map map = (Map) entriesEwwe.getValue();
                            double points = 0.0;
                            for (Map.Entry entryesss : (Set<Map.Entry>) params.entrySet()) {
                                String string = (String) entryesss.getKey();
                                double dDoubleValue = ((Number) entryesss.getValue()).doubleValue();
                                Double d = (Double) map.get(string);
                                points = (d != null ? d.doubleValue() : 0.0) * dDoubleValue + points;
                            }
                            linkedHashMap.put(chatId, points);
                        }
                        // At least two scored chats are needed, because the first two entries
                        // after sorting are compared as best and runner-up.
                        if (linkedHashMap.size() >= 2) {
                            List sorted = CollectionsKt.sortedWith(linkedHashMap.entrySet(), new SortComparator(6));
                            Map.Entry best = (Map.Entry) sorted.get(0); Map.Entry second = (Map.Entry) sorted.get(1);
                            // A best score of zero or less gives no decision.
                            if (!(((Number) best.getValue()).doubleValue() <= 0.0)) {
                                // relative lead of the best chat over the runner-up
                                double gap = (((Number) best.getValue()).doubleValue() - ((Number) second.getValue()).doubleValue()) / Math.max(((Number) best.getValue()).doubleValue(), 1e-9);
                                // The best chat wins only with a relative lead of at least 0.6:
                                // best 2.0 and second 0.5 give 0.75 and pass, while best 1.0 and
                                // second 0.5 give 0.5 and fail.
                                if (gap >= 0.6) {
                                    Object bestId = best.getKey();
                                    // Math.round on gap times 100, divided by 100, keeps two
                                    // decimals for the reason text, e.g. 0.756 becomes 0.76.
                                    relation = new e9.e_2(bestId, Math.round(gap * (double) 100) / (double) 100);
                                }
                            }
                        }
                    }
                }
            }
            if (relation != null) {
                String string2 = (String) relation.a;
                double dDoubleValue2 = ((Number) relation.b).doubleValue();
                // The model may know chat ids that are not candidates; only an id found in
                // candidate is dispatched, and otherwise routing continues.
                Iterator it5 = candidate.iterator();
                while (it5.hasNext()) {
                    Object item = it5.next();
                    Chat ch = (Chat) item;
                    boolean b3 = Objects.equals(ch.id, string2);
                    if (b3) {
                        probabile = ch; break;
                    }
                }
                if (probabile != null) return dispatchTo(context, probabile, testo, "cervellino (" + String.format("%.2f", dDoubleValue2) + ")");
            }
            Chat dea = AssistantHelpers.findChatById(context, "marvin");
            // Model stage: it runs only when the "marvin" chat exists and is configured, and each
            // rejection below leaves iscritti null so routing moves on to the last-chat fallback.
            if (dea != null && dea.isConfigured()) {
                e9.e_2 iscritti;
                String chiave = f9.k_2.P(candidate, "|", null, null, new SnapshotFormatter(20), 30);
                String actualAnagrafe;
                // The listing is reused when the key built from the current candidates equals the
                // cached key; otherwise it is rebuilt and both fields are replaced.
                if (cachedChatNames != null && chiave.equals(cachedChatNamesKey)) actualAnagrafe = cachedChatNames;
                else { actualAnagrafe = f9.k_2.P(candidate, "\n", null, null, new ToolListFunction(context, 1), 30); cachedChatNames = actualAnagrafe; cachedChatNamesKey = chiave; }
                // A blank listing leaves the model nothing to choose from, so it is not asked.
                if (StringsKt.isBlank(actualAnagrafe)) iscritti = null;
                else {
                    // The schema requires chat_id, tipo (legge or agisce) and confidenza (alta,
                    // media or bassa), and allows no other properties.
                    JSONObject schema = new JSONObject()
                            .put("type", "object").put("additionalProperties", false)
                            .put("required", new JSONArray().put("chat_id").put("tipo").put("confidenza"))
                            .put("properties", new JSONObject()
                                    .put("chat_id", new JSONObject().put("type", "string"))
                                    .put("tipo", new JSONObject().put("type", "string").put("enum", new JSONArray().put("legge").put("agisce")))
                                    .put("confidenza", new JSONObject().put("type", "string").put("enum", new JSONArray().put("alta").put("media").put("bassa"))));
                    String prompt = AssistantHelpers.basePrompt(context) + "\nSei un centralino. Ti do l'elenco delle chat disponibili con i loro strumenti, e una frase detta da una persona. Rispondi SOLO con l'id della chat piu' adatta a eseguirla, se la frase legge soltanto o agisce sul mondo, e quanto sei sicuro. Se nessuna chat c'entra davvero, usa confidenza bassa.\n\nCHAT DISPONIBILI:\n" + actualAnagrafe;
                    Object o2d;
                    // Any failure of the call is caught and kept as the result value, so a model
                    // error only gets logged and never aborts routing.
                    try {
                        o2d = ChatAgent.askChoice(dea, prompt, testo, schema);
                    } catch (Throwable th) {
                        o2d = w8.a_2.h(th);
                    }
                    Throwable bad = e9.g_2.a(o2d);
                    if (bad != null) Log.i("SoWayCentralino", "il modello non ha risposto: " + bad.getMessage());
                    JSONObject buono = o2d instanceof e9.f ? null : (JSONObject) o2d;
                    if (buono == null) { Log.i("SoWayCentralino", "il modello non ha prodotto un JSON leggibile"); iscritti = null; }
                    else {
                        String idScelto = buono.optString("chat_id");
                        Chat sceltaChat = null;
                        // The chosen id must belong to a candidate, so an invented id, or marvin
                        // itself, is rejected.
                        Iterator it6 = candidate.iterator();
                        while (it6.hasNext()) {
                            Object item = it6.next();
                            Chat cc = (Chat) item;
                            boolean b = Objects.equals(cc.id, idScelto);
                            if (b) { sceltaChat = cc; break; }
                        }
                        if (sceltaChat == null) { Log.i("SoWayCentralino", "il modello ha scelto un id che non esiste: \"" + idScelto + "\""); iscritti = null; }
                        else {
                            String nomeScelto = sceltaChat.name;
                            // optString yields an empty string for a missing field, so only an
                            // explicit bassa counts as unsure here.
                            boolean b = Objects.equals(buono.optString("confidenza"), "bassa");
                            if (b) { Log.i("SoWayCentralino", "il modello sceglierebbe " + nomeScelto + " ma non e' sicuro: lascio decidere sotto"); iscritti = null; }
                            else {
                                // an explicit command verb always counts as acting
                                String tipo;
                                // Command verbs are checked on the lowercased sentence; without
                                // one, the model's tipo is used, and agisce is assumed when it is
                                // absent.
                                aa.k_2 rm = commandPattern; String qMin = testo.toLowerCase(Locale.ROOT);
                                if (rm.a(qMin)) tipo = "agisce";
                                else tipo = buono.optString("tipo", "agisce");
                                boolean b3 = Objects.equals(buono.optString("confidenza"), "alta");
                                // Acting needs confidenza alta, while reading accepts any
                                // confidence other than bassa: "spegni la luce" at media is
                                // refused, and a reading question at media goes through.
                                if (Objects.equals(tipo, "agisce") && !b3) { Log.i("SoWayCentralino", nomeScelto + " agirebbe con confidenza media: meglio chiedere"); iscritti = null; }
                                else iscritti = new e9.e_2(sceltaChat, tipo);
                            }
                        }
                    }
                }
                // The reason text carries the accepted tipo, legge or agisce.
                if (iscritti != null) return dispatchTo(context, (Chat) iscritti.a, testo, "scelta del modello (" + iscritti.b + ")");
            }
            // Last-chat fallback: the last chat used is looked up among the candidates the same
            // way as in the keyword stage.
            Chat ultima = null;
            Iterator it7 = candidate.iterator();
            while (it7.hasNext()) {
                Object item = it7.next();
                Chat cc = (Chat) item;
                String idUltima = cc.id;
                SharedPreferences preferences2 = context.getSharedPreferences("soway_deposito", 0);
                String ultimaInnestata = preferences2.getString("ultima_innestata", "");
                boolean b3 = Objects.equals(idUltima, ultimaInnestata != null ? ultimaInnestata : "");
                if (b3) { ultima = cc; break; }
            }
            if (ultima != null) {
                // questions that only read stay with the last chat used
                String modePonte = AbbreviationExpander.expand(testo).toLowerCase(Locale.ROOT);
                String qq = StringsKt.trim(modePonte).toString();
                boolean b = !commandPattern.a(qq);
                // The checks run on the expanded, lowercased, trimmed text, e.g. "quanti gradi ci
                // sono" or "la porta è aperta?", but the original trimmed sentence is what gets
                // forwarded.
                if (b && (StringsKt.endsWith(qq, "?", false) || questionPattern.a(qq))) return dispatchTo(context, ultima, testo, "ultima innestata (legge)");
            }
            // No stage decided, so the trimmed sentence goes back to the caller.
            return new PhraseRequest(testo);
        } catch (Throwable undeclared) {
            // Any exception reaches the caller as it is, without being wrapped.
            throw sneakyThrow(undeclared);
        }
    }
    /**
     * Resolves a phrase against all chats with matchChatByPhrase, then returns the matching
     * candidate instance only if its id is in candidate, so the marvin chat and unconfigured chats
     * come back as null.
     */
    public static Chat findChatByName(Context context, String nome, ArrayList candidate) {
        Chat chat = AssistantHelpers.matchChatByPhrase(context, nome);
        if (chat == null) return null;
        Iterator it = candidate.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            Chat ch = (Chat) item;
            boolean b = Objects.equals(ch.id, chat.id);
            if (b) return ch;
        }
        return null;
    }
    /**
     * Returns the larger of the chat's prior from m (0.0 when absent) and the best wordScore of
     * any token against words collected from the chat's saved recipes; tokens must not be empty
     * when the chat has recipe words, because the first token is read unconditionally.
     */
    public static double scoreChat(Context ctx, ArrayList tokens, Chat ch, HashMap m) {
        String idChat = ch.id;
        Double zero = (Double) m.get(idChat);
        final double d = zero != null ? zero : 0.0;
        Object recipes;
        try {
            SharedPreferences preferences = ctx.getSharedPreferences("soway_ricette", 0);
            // Recipes are a JSON array stored under the chat id in their own preferences file; a
            // missing entry means an empty array, and unparsable JSON is caught and treated as
            // empty too.
            JSONArray recipeArray = new JSONArray(preferences.getString(idChat, "[]"));
            recipes = recipeArray;
        } catch (Throwable th) { recipes = w8.a_2.h(th); }
        JSONArray jar = new JSONArray();
        JSONArray arr = (JSONArray) (recipes instanceof e9.f ? jar : recipes);
        LinkedHashSet setr = new LinkedHashSet();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject jobj = arr.optJSONObject(i);
            if (jobj != null) {
                // Words come from the tool name and its argument text, split on characters that
                // are neither letters nor digits, e.g. strumento "luci_soggiorno" with argomenti
                // {"stanza":"cucina"} yields luci, soggiorno, stanza and cucina.
                CharSequence charSequence = jobj.optString("strumento") + " " + jobj.optString("argomenti");
                Pattern pSrd = Pattern.compile("[^\\p{L}\\p{N}]+");
                Matcher matcher = pSrd.matcher(charSequence);
                List parole;
                if (!matcher.find()) {
                    parole = CollectionsKt.listOf(charSequence.toString());
                } else {
                    ArrayList parti = new ArrayList(10);
                    int inizio = 0;
                    do {
                        parti.add(charSequence.subSequence(inizio, matcher.start()).toString());
                        inizio = matcher.end();
                    } while (matcher.find());
                    parti.add(charSequence.subSequence(inizio, charSequence.length()).toString());
                    parole = parti;
                }
                final List keeping = new ArrayList();
                Iterator it = parole.iterator();
                while (it.hasNext()) { Object item = it.next(); String pp = (String) item; if (pp.length() >= 4) keeping.add(item); }
                // keeps the words of at least four characters that are not made of digits only
                Iterator it2 = keeping.iterator();
                while (it2.hasNext()) {
                    String p = (String) it2.next(); boolean hasNonDigit = false;
                    for (int j = 0; j < p.length(); j++) { if (!Character.isDigit(p.charAt(j))) { hasNonDigit = true; break; } }
                    // The lowercased words go into a LinkedHashSet, so a word repeated across
                    // recipes is compared only once.
                    if (hasNonDigit) { String needed = p.toLowerCase(Locale.ROOT); setr.add(needed); }
                }
            }
        }
        List lista = CollectionsKt.toList(setr);
        double dPunteggio = 0.0;
        if (!lista.isEmpty()) {
            Iterator it3 = tokens.iterator();
            // An empty token list with recipe words present throws NoSuchElementException.
            if (!it3.hasNext()) throw new NoSuchElementException();
            double dFirst = ToolCatalog.wordScore((String) it3.next(), lista);
            while (it3.hasNext()) {
                Object item = it3.next();
                dFirst = Math.max(dFirst, ToolCatalog.wordScore((String) item, lista));
            }
            dPunteggio = dFirst;
        }
        // E.g. a prior of 0.4 and a best recipe match of 0.8 give 0.8; a chat with no recipe words
        // scores its prior alone.
        return Math.max(d, dPunteggio);
    }
    /**
     * Every routed decision passes through here. The chat id is saved as ultima_innestata with
     * apply, which updates the in-memory preferences at once, so the next route call already
     * treats this chat as the last one used.
     */
    public static ChatNavigation dispatchTo(Context ctx, Chat chat, String queryy, String motivo) {
        String idChat = chat.id;
        SharedPreferences preferences = ctx.getSharedPreferences("soway_deposito", 0);
        preferences.edit().putString("ultima_innestata", idChat).apply();
        Log.i("SoWayCentralino", "innesto su " + chat.name + " (" + motivo + ") -> \"" + queryy + "\"");
        return new ChatNavigation(chat, queryy, motivo);
    }

    // rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
