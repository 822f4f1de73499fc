package dk.tv2.zcf2014.data;

/**
 * Receives a parsed response together with the token its request was made with.
 */
public interface TokenizedListener<T> {

    void onResponse(T response, Object token);
}
