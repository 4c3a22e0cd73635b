/**
 * Keeps one int seed, starting at 0, that each nextRandom call advances and scales into its
 * result.
 */
public class RandomSource {
    private int seed;

    public RandomSource() {
        this.seed = 0;
    }

    // linear congruential generator, returns values in 0..32767
    public int nextRandom() {
        this.seed *= 1103515245;
        this.seed += 12345;
        this.seed = Math.abs(this.seed);
        return (this.seed / 65536) % 32768;
    }
}
