/*
 * Names the VPN service's states so that each ordinal, Idle 0 through Stopped 4, equals one
 * numeric service state; reordering them changes those codes.
 */
package state;

/** States of the VPN service; the service's state codes are these ordinals. */
public enum VpnState {
    Idle, Connecting, Connected, Stopping, Stopped
}
