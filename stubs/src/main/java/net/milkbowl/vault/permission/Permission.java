package net.milkbowl.vault.permission;

/**
 * Stand-in for Vault's Permission service. TellMe only declares a field of this type.
 */
public class Permission {
}
