package uh;

/** The activity hosting the speed test screen, which takes its result. */
public interface SpeedTestHost {
}
