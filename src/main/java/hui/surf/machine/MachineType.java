package hui.surf.machine;

/**
 * Different computer controller formatters we support. These are matched to particular license
 * types.
 */
public enum MachineType {
  /** The user isn't running a machine. */
  NONMACHINE, OLD_MACHINE, NEW_MACHINE,
  ADVANCED_OLD_MACHINE;
}
