package dk.tv2.zcf2014.data;

/**
 * Told by {@link ZcfBackend} when all tables are populated or when one table is updated.
 */
public interface DatabaseListener {

    void onDbPopulated();

    void onShowsUpdated();

    void onComediansUpdated();

    void onVenuesUpdated();

    void onInfosUpdated();
}
