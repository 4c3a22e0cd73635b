// The fixed-point helpers under the name some entities call them by; all members are FixedPoint's.
public class FixedMath extends FixedPoint {
}
