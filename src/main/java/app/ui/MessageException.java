/*
 * Unchecked exception that requires a message: a null message fails the Kotlin null check before
 * RuntimeException is built.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;


public final class MessageException extends RuntimeException {
   public MessageException(String messaggio) {
      super(requireMessage(messaggio));
   }

   private static String requireMessage(String messaggio) {
      Intrinsics.checkNotNullParameter(messaggio, "messaggio");
      return messaggio;
   }
}
