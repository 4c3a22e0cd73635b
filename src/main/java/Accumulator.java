/**
 * Keeps a running total of added amounts and reports once it reaches a limit. The total keeps
 * growing past the limit until reset or setElapsed overwrites it, and the default limit of zero
 * makes it ready at once.
 */
public class Accumulator {
    private int count;
    private int limit;

    public Accumulator() {
        this.count = 0;
        this.limit = 0;
    }

    public Accumulator(int limit) {
        this.limit = limit;
        this.count = 0;
    }

    public boolean accumulate(int amount) {
        this.count += amount;
        return this.count >= this.limit;
    }

    public void reset() {
        this.count = 0;
    }

    public boolean isReady() {
        return this.count >= this.limit;
    }

    public int getCount() {
        return this.count;
    }

    public void setElapsed(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
