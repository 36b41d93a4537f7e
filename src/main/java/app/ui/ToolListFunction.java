/*
 * Function object whose mode picks one of three jobs for a Context. Mode 0 posts a phrase to the
 * speech queue's main handler, mode 1 describes a chat and its tools in one line of text, and
 * other modes convert a dp value to whole pixels.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class ToolListFunction implements Function1 {
  public final Context context;

  public ToolListFunction(Context context, int mode) {
    this.mode = mode;
    this.context = context;
  }

  public final int mode;

  @Override
  public Object invoke(Object input) {
    switch (this.mode) {
      case 0: {
        String phrase = (String) input;
        SpeechQueue.mainHandler.post(new ActionRunnable(1, this.context, phrase));
        return Unit.INSTANCE;
      }
      case 1: {
        Chat chat = (Chat) input;
        String wakeWord = chat.wakeWord;
        Object result;
        try {
          // A throw while gathering connections or tools, or an element that is not a FeedEntry,
          // lands in the catch and leaves a failure.
          ArrayList tools = ToolCatalog.collectTools(AssistantHelpers.connectionsForChat(this.context, chat), chat);
          ArrayList names = new ArrayList<>(tools.size());
          result = names;
          for (Object tool : tools) {
            names.add(((FeedEntry) tool).nome);
          }
        } catch (Throwable e) {
          result = ResultKt.createFailure(e);
        }
        // An empty list stands in when collecting the tools failed.
        List list = (List) (result instanceof Result.Failure ? EmptyList.INSTANCE : result);
        // At most 25 names are used. For example, id c1, name Casa, wake word ciao and no tools
        // give: - id=c1 | "Casa" | parola: ciao | puo': nessuno strumento.
        String toolNames = list.isEmpty() ? "nessuno strumento" : f9.k_2.P(CollectionsKt.take(list, 25), ", ", null, null, null, 62);
        String id = chat.id;
        String name = chat.name;
        return "- id=" + id + " | \"" + name + "\"" + (!StringsKt.isBlank(wakeWord) ? " | parola: ".concat(wakeWord) : "") + " | puo': " + toolNames;
      }
      default: {
        // Converts dp to pixels.
        return Integer.valueOf((int) (((Integer) input).intValue() * this.context.getResources().getDisplayMetrics().density));
      }
    }
  }
}
