package unnamed;

public interface ValueSerializer<S> extends ExecutionContext.Element {
  S read(ExecutionContext reader);

  void write(ExecutionContext wr, S src);
}
