package startup;

/**
 * The profile data of one dex file.
 */
public final class ProfileSection {
}
