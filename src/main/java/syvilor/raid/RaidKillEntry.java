package syvilor.raid;

public record RaidKillEntry(
        int    orderNumber,   // порядковый номер в рейде
        String zoneName,      // название зоны
        int    timeSeconds,   // время в секундах
        String targetName,    // имя убитого
        int    targetLevel,   // уровень убитого
        String targetFaction, // фракция убитого
        double distance,      // дистанция убийства в блоках
        String weaponName     // название оружия
) {
    @Override
    public String toString() {
        // timeSeconds is not printed. Example: "#3 Dorms Scav Lv5 [Bandits] 42.5m — AK". %.1f uses
        // the default locale, so the decimal separator may be a comma.
        return String.format("#%d %s %s Lv%d [%s] %.1fm — %s",
                orderNumber, zoneName, targetName,
                targetLevel, targetFaction, distance, weaponName);
    }
}
