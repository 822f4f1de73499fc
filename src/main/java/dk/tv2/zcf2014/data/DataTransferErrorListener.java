package dk.tv2.zcf2014.data;

/**
 * Told by {@link ZcfBackend} when a feed request fails, with the message to show.
 */
public interface DataTransferErrorListener {

    void onError(int messageResId);
}
