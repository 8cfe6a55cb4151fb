/*
 * Categories that weapon items report through getWeaponClass to classify themselves.
 */
package syvilor.items.firearm;

public enum WeaponClass {
    PISTOL,
    SMG,
    SHOTGUN,
    ASSAULT_RIFLE,
    ASSAULT_CARBINE,
    DMR,
    SNIPER,
    MACHINE_GUN
}
