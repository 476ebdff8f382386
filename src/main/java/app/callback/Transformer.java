package app.callback;

public interface Transformer<T, I> {
    T transform(I input);
}
