// The fixed-point helpers under the name the title stage calls them by; all members are FixedPoint's.
public class MathUtil extends FixedPoint {
}
