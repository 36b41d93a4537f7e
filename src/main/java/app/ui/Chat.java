/*
 * Holds one assistant chat's full configuration as an immutable value: identity, source and tool
 * lists, endpoint and key, text, audio, image and video model names, video sampling, persona,
 * generation settings, wake word, headset and icon. The mask constructor fills gaps with fixed
 * defaults and a fresh id. copy derives a new instance that always keeps the id and creation time.
 * toJson writes each field under a key matching the main constructor's parameter name. equals and
 * hashCode cover the same twenty fields, so equal configurations also hash alike.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

public final class Chat {
   /**
    * Eight characters when produced by newId; copy never changes it.
    */
   public final String id;
   public final String name;
   public final List<String> sources;
   public final List<String> tools;
   public final String endpoint;
   public final String apiKey;
   public final String model;
   public final String audioModel;
   public final String imageModel;
   public final String videoModel;
   /**
    * Always 4 when built through the mask constructor; only the main constructor or copy can set
    * another count.
    */
   public final int videoFrameCount;
   /**
    * Always 1000 via the mask constructor; like the frame count, only the main constructor or copy
    * can change it.
    */
   public final int videoIntervalMs;
   public final String persona;
   /**
    * -1.0 when bit 8192 is set in the mask constructor.
    */
   public final double temperature;
   /**
    * 0 when bit 16384 is set in the mask constructor.
    */
   public final int maxTokens;
   public final String wakeWord;
   public final String bluetoothMac;
   public final String bluetoothName;
   public final String icon;
   /**
    * Milliseconds since the epoch from System.currentTimeMillis in the mask constructor; copy
    * carries it over unchanged.
    */
   public final long createdAt;

   /**
    * Main constructor: stores every argument as given. Only the nine arguments checked below are
    * rejected when null. The three media model names, the headset address and name and the icon
    * are stored without a check, although copy refuses null for them.
    */
   public Chat(String id, String nome, List fonti, List strumenti, String endpoint, String apiKey, String modello, String modelloAudio, String modelloImmagini, String modelloVideo, int videoQuantiFrame, int videoOgniMs, String persona, double temperatura, int maxToken, String wakeWord, String cuffieMac, String cuffieNome, String icona, long creataIl) {
      super();
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(nome, "nome");
      Intrinsics.checkNotNullParameter(fonti, "fonti");
      Intrinsics.checkNotNullParameter(strumenti, "strumenti");
      Intrinsics.checkNotNullParameter(endpoint, "endpoint");
      Intrinsics.checkNotNullParameter(apiKey, "apiKey");
      Intrinsics.checkNotNullParameter(modello, "modello");
      Intrinsics.checkNotNullParameter(persona, "persona");
      Intrinsics.checkNotNullParameter(wakeWord, "wakeWord");
      this.id = id;
      this.name = nome;
      this.sources = fonti;
      this.tools = strumenti;
      this.endpoint = endpoint;
      this.apiKey = apiKey;
      this.model = modello;
      this.audioModel = modelloAudio;
      this.imageModel = modelloImmagini;
      this.videoModel = modelloVideo;
      this.videoFrameCount = videoQuantiFrame;
      this.videoIntervalMs = videoOgniMs;
      this.persona = persona;
      this.temperature = temperatura;
      this.maxTokens = maxToken;
      this.wakeWord = wakeWord;
      this.bluetoothMac = cuffieMac;
      this.bluetoothName = cuffieNome;
      this.icon = icona;
      this.createdAt = creataIl;
   }

   // Each set bit in "defaults" replaces the matching argument with its default value.
   public Chat(String id, String nome, List fonti, List strumenti, String endpoint, String apiKey, String modello, String persona, double temperatura, int maxToken, String wakeWord, int defaults) {
      // Bit values follow the parameter positions: 1 id, 4 sources, 8 tools, 16 endpoint, 32 API
      // key, 64 model, 4096 persona, 8192 temperature, 16384 max tokens, 32768 wake word. Bit 2 is
      // never tested, so the name always comes from the argument. The media models, headset fields
      // and icon are always empty, the frame count is 4, the interval 1000 and the creation time
      // the current clock. Example: defaults = 13 (1+4+8) gives a new id and empty source and tool
      // lists, keeping every other argument.
      this(
         (defaults & 1) != 0 ? newId() : id,
         nome,
         (defaults & 4) != 0 ? (List)EmptyList.INSTANCE : fonti,
         (defaults & 8) != 0 ? (List)EmptyList.INSTANCE : strumenti,
         (defaults & 16) != 0 ? "" : endpoint,
         (defaults & 32) != 0 ? "" : apiKey,
         (defaults & 64) != 0 ? "" : modello,
         "",
         "",
         "",
         4,
         1000,
         (defaults & 4096) != 0 ? "" : persona,
         (defaults & 8192) != 0 ? -1.0D : temperatura,
         (defaults & 16384) != 0 ? 0 : maxToken,
         (defaults & 32768) != 0 ? "" : wakeWord,
         "",
         "",
         "",
         System.currentTimeMillis()
      );
   }

   // Short random id: the first 8 characters of a UUID.
   private static String newId() {
      // UUID.toString gives the 36-character hyphenated form, so take(8) keeps the eight hex
      // digits before the first hyphen.
      String uuid = UUID.randomUUID().toString();
      Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
      return StringsKt.take(uuid, 8);
   }

   /**
    * Unlike the mask constructor, a set bit here keeps the original chat's value and a clear bit
    * takes the new argument. Bits use the same values as there (2 name, 4 sources, up to 262144
    * icon). The id and creation time always come from the original, so bit 1 has no effect.
    * Example: mask = 6 (2+4) keeps the name and sources and replaces every other field with the
    * arguments.
    */
   public static Chat copy(
         Chat chat,
         String newName,
         List newSources,
         ArrayList newTools,
         String newEndpoint,
         String newApiKey,
         String newModel,
         String newAudioModel,
         String newImageModel,
         String newVideoModel,
         int newFrameCount,
         int newIntervalMs,
         String newPersona,
         double newTemperature,
         int newMaxTokens,
         String newWakeWord,
         String newBluetoothMac,
         String newBluetoothName,
         String newIcon,
         int mask
      ) {
      String id = chat.id;
      String name = (mask & 2) != 0 ? chat.name : newName;
      List sources = (mask & 4) != 0 ? chat.sources : newSources;
      List tools = (mask & 8) != 0 ? chat.tools : newTools;
      String endpoint = (mask & 16) != 0 ? chat.endpoint : newEndpoint;
      String apiKey = (mask & 32) != 0 ? chat.apiKey : newApiKey;
      String model = (mask & 64) != 0 ? chat.model : newModel;
      String audioModel = (mask & 128) != 0 ? chat.audioModel : newAudioModel;
      String imageModel = (mask & 256) != 0 ? chat.imageModel : newImageModel;
      String videoModel = (mask & 512) != 0 ? chat.videoModel : newVideoModel;
      int videoFrameCount = (mask & 1024) != 0 ? chat.videoFrameCount : newFrameCount;
      int videoIntervalMs = (mask & 2048) != 0 ? chat.videoIntervalMs : newIntervalMs;
      String persona = (mask & 4096) != 0 ? chat.persona : newPersona;
      double temperature = (mask & 8192) != 0 ? chat.temperature : newTemperature;
      int maxTokens = (mask & 16384) != 0 ? chat.maxTokens : newMaxTokens;
      String wakeWord = (mask & 32768) != 0 ? chat.wakeWord : newWakeWord;
      String bluetoothMac = (mask & 65536) != 0 ? chat.bluetoothMac : newBluetoothMac;
      String bluetoothName = (mask & 131072) != 0 ? chat.bluetoothName : newBluetoothName;
      String icon = (mask & 262144) != 0 ? chat.icon : newIcon;
      long createdAt = chat.createdAt;
      // Each chosen value must be non-null, including the media models, headset fields and icon. A
      // null raises the Kotlin null-parameter exception naming the main constructor's parameter,
      // for example "modelloAudio".
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(name, "nome");
      Intrinsics.checkNotNullParameter(sources, "fonti");
      Intrinsics.checkNotNullParameter(tools, "strumenti");
      Intrinsics.checkNotNullParameter(endpoint, "endpoint");
      Intrinsics.checkNotNullParameter(apiKey, "apiKey");
      Intrinsics.checkNotNullParameter(model, "modello");
      Intrinsics.checkNotNullParameter(audioModel, "modelloAudio");
      Intrinsics.checkNotNullParameter(imageModel, "modelloImmagini");
      Intrinsics.checkNotNullParameter(videoModel, "modelloVideo");
      Intrinsics.checkNotNullParameter(persona, "persona");
      Intrinsics.checkNotNullParameter(wakeWord, "wakeWord");
      Intrinsics.checkNotNullParameter(bluetoothMac, "cuffieMac");
      Intrinsics.checkNotNullParameter(bluetoothName, "cuffieNome");
      Intrinsics.checkNotNullParameter(icon, "icona");
      return new Chat(
         id,
         name,
         sources,
         tools,
         endpoint,
         apiKey,
         model,
         audioModel,
         imageModel,
         videoModel,
         videoFrameCount,
         videoIntervalMs,
         persona,
         temperature,
         maxTokens,
         wakeWord,
         bluetoothMac,
         bluetoothName,
         icon,
         createdAt
      );
   }

   /**
    * Keys mirror the main constructor's parameter names, and the lists are wrapped in JSONArray.
    * org.json drops a key whose value is null and rejects a NaN or infinite temperature with
    * JSONException, which sneakyThrow rethrows unwrapped to callers that declare nothing.
    */
   public final JSONObject toJson() {
      try {
         return new JSONObject()
            .put("id", this.id)
            .put("nome", this.name)
            .put("fonti", new JSONArray(this.sources))
            .put("strumenti", new JSONArray(this.tools))
            .put("endpoint", this.endpoint)
            .put("apiKey", this.apiKey)
            .put("modello", this.model)
            .put("modelloAudio", this.audioModel)
            .put("modelloImmagini", this.imageModel)
            .put("modelloVideo", this.videoModel)
            .put("videoQuantiFrame", this.videoFrameCount)
            .put("videoOgniMs", this.videoIntervalMs)
            .put("persona", this.persona)
            .put("temperatura", this.temperature)
            .put("maxToken", this.maxTokens)
            .put("wakeWord", this.wakeWord)
            .put("cuffieMac", this.bluetoothMac)
            .put("cuffieNome", this.bluetoothName)
            .put("icona", this.icon)
            .put("creataIl", this.createdAt);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * True only when both the endpoint and the model contain a non-whitespace character. The API
    * key is not checked, so a chat with an empty key still counts as configured.
    */
   public final boolean isConfigured() {
      return !StringsKt.isBlank(this.endpoint) && !StringsKt.isBlank(this.model);
   }

   @Override
   public String toString() {
      // Labels each field with the same Italian names used in toJson.
      return "Chat(id="
         + this.id
         + ", nome="
         + this.name
         + ", fonti="
         + this.sources
         + ", strumenti="
         + this.tools
         + ", endpoint="
         + this.endpoint
         + ", apiKey="
         + this.apiKey
         + ", modello="
         + this.model
         + ", modelloAudio="
         + this.audioModel
         + ", modelloImmagini="
         + this.imageModel
         + ", modelloVideo="
         + this.videoModel
         + ", videoQuantiFrame="
         + this.videoFrameCount
         + ", videoOgniMs="
         + this.videoIntervalMs
         + ", persona="
         + this.persona
         + ", temperatura="
         + this.temperature
         + ", maxToken="
         + this.maxTokens
         + ", wakeWord="
         + this.wakeWord
         + ", cuffieMac="
         + this.bluetoothMac
         + ", cuffieNome="
         + this.bluetoothName
         + ", icona="
         + this.icon
         + ", creataIl="
         + this.createdAt
         + ")";
   }

   @Override
   public int hashCode() {
      // Folds the twenty fields in declaration order with multiplier 31, letting int arithmetic
      // wrap on overflow. It reads the same fields equals compares, so equal chats hash alike.
      int result = this.id.hashCode();
      result = result * 31 + this.name.hashCode();
      result = result * 31 + this.sources.hashCode();
      result = result * 31 + this.tools.hashCode();
      result = result * 31 + this.endpoint.hashCode();
      result = result * 31 + this.apiKey.hashCode();
      result = result * 31 + this.model.hashCode();
      result = result * 31 + this.audioModel.hashCode();
      result = result * 31 + this.imageModel.hashCode();
      result = result * 31 + this.videoModel.hashCode();
      result = result * 31 + this.videoFrameCount;
      result = result * 31 + this.videoIntervalMs;
      result = result * 31 + this.persona.hashCode();
      result = result * 31 + Double.hashCode(this.temperature);
      result = result * 31 + this.maxTokens;
      result = result * 31 + this.wakeWord.hashCode();
      result = result * 31 + this.bluetoothMac.hashCode();
      result = result * 31 + this.bluetoothName.hashCode();
      result = result * 31 + this.icon.hashCode();
      return result * 31 + Long.hashCode(this.createdAt);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Chat)) {
         return false;
      } else {
         Chat chat = (Chat)other;
         // Intrinsics.areEqual treats two nulls as equal, so chats whose media models or headset
         // fields are both null still match.
         if (!Intrinsics.areEqual(this.id, chat.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.name, chat.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.sources, chat.sources)) {
            return false;
         } else if (!Intrinsics.areEqual(this.tools, chat.tools)) {
            return false;
         } else if (!Intrinsics.areEqual(this.endpoint, chat.endpoint)) {
            return false;
         } else if (!Intrinsics.areEqual(this.apiKey, chat.apiKey)) {
            return false;
         } else if (!Intrinsics.areEqual(this.model, chat.model)) {
            return false;
         } else if (!Intrinsics.areEqual(this.audioModel, chat.audioModel)) {
            return false;
         } else if (!Intrinsics.areEqual(this.imageModel, chat.imageModel)) {
            return false;
         } else if (!Intrinsics.areEqual(this.videoModel, chat.videoModel)) {
            return false;
         } else if (this.videoFrameCount != chat.videoFrameCount) {
            return false;
         } else if (this.videoIntervalMs != chat.videoIntervalMs) {
            return false;
         } else if (!Intrinsics.areEqual(this.persona, chat.persona)) {
            return false;
         } else if (Double.compare(this.temperature, chat.temperature) != 0) {
            return false;
         } else if (this.maxTokens != chat.maxTokens) {
            return false;
         } else if (!Intrinsics.areEqual(this.wakeWord, chat.wakeWord)) {
            return false;
         } else if (!Intrinsics.areEqual(this.bluetoothMac, chat.bluetoothMac)) {
            return false;
         } else if (!Intrinsics.areEqual(this.bluetoothName, chat.bluetoothName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.icon, chat.icon)) {
            return false;
         } else {
            return this.createdAt == chat.createdAt;
         }
      }
   }

   // Rethrows any throwable (including checked JSON exceptions) without wrapping it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
