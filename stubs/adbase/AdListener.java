package adbase;

/**
 * Stand-in for Google Mobile Ads' AdLoadCallback (served by no registry): no ad is ever loaded, so nothing
 * calls it.
 */
public abstract class AdListener {
}
