/*
 * Plain holder that Gson turns into JSON and back to carry the result between screens.
 */
package qh;

/** A speed test's result: ping in ms, download and upload in Mb/s. */
public class SpeedResult {
    public double ping;
    public double download;
    public double upload;
}
