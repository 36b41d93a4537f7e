package app.ui;

/** Cos'è un passo. */
public enum StepKind {
   /**
    * Declaration order fixes ordinal() and the order of values().
    */
   TEMPO,
   FA,
   CONTROLLA;

   StepKind() {}
}
