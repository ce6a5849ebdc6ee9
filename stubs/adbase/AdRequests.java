package adbase;

/**
 * Stand-in for Google Mobile Ads' AdRequest as AdLoader sees it (served by no registry). Ads are not
 * rebuilt: the request carries nothing.
 */
public class AdRequests {

    public Object internalRequest() {
        return this;
    }
}
