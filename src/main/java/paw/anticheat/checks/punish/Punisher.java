package paw.anticheat.checks.punish;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import paw.anticheat.PawAc;
import paw.anticheat.cfg.ConfigManager;
import paw.anticheat.checks.check.CheckInfo;

/**
 * Класс, ответственный за выполнение действий наказания при обнаружении нарушений.
 * Берет команду наказания из {@link ConfigManager}, заменяет плейсхолдеры,
 * выполняет команду в основном потоке сервера и уведомляет администраторов.
 */
public class Punisher {

    /**
     * The scheduled task is registered under this plugin, and logging and admin notices go through
     * it.
     */
    private final PawAc plugin; // Ссылка на главный класс плагина для планировщика, логгера и уведомлений
    private final ConfigManager configManager; // Ссылка на конфигурацию для получения команд наказания

    /**
     * Конструктор Punisher.
     *
     * @param plugin Ссылка на главный класс PawAc.
     * @param configManager Ссылка на ConfigManager.
     */
    public Punisher(PawAc plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * Выполняет команду наказания для указанного игрока и проверки.
     * <p>
     * Перед выполнением команда наказания форматируется с плейсхолдерами
     * ({@code %player%}, {@code %check%}, {@code %vl%} и т.д.).
     * Выполнение команды происходит синхронно в основном потоке сервера.
     * Также отправляет сообщение в лог и уведомляет администраторов.
     * </p>
     *
     * @param check Проверка, за которую выносится наказание.
     * @param player Игрок, которого наказывают.
     * @param vl Текущий уровень нарушения (violation level), который вызвал наказание.
     * @param maxVl Максимальный уровень нарушения для этой проверки (может быть использован в команде).
     */
    public void executePunishment(CheckInfo check, Player player, int vl, int maxVl) {
        // Every placeholder value, including the coordinates, is read on the calling thread before
        // scheduling. The coordinates always use a decimal point, whatever the server's locale.
        // The task uses them as they were at call time. "%vl%" does not occur inside "%max_vl%",
        // so their order is free. runTask runs later on the main thread, so this
        // method returns before the command executes. The log line, the command and the admin
        // notice then run in that order. stripColor removes section-sign codes from the command
        // text shown to admins.
        String punishCommand = configManager.getPunishmentCommand(check.getName());

        // Заменяем плейсхолдеры в команде
        String formattedCommand = punishCommand
                .replace("%player%", player.getName())
                .replace("%check%", check.getName())
                .replace("%vl%", String.valueOf(vl))
                .replace("%max_vl%", String.valueOf(maxVl))
                .replace("%uuid%", player.getUniqueId().toString())
                .replace("%world%", player.getWorld().getName())
                .replace("%x%", String.format(Locale.ROOT, "%.1f", player.getLocation().getX()))
                .replace("%y%", String.format(Locale.ROOT, "%.1f", player.getLocation().getY()))
                .replace("%z%", String.format(Locale.ROOT, "%.1f", player.getLocation().getZ()));

        // Выполняем команду в основном потоке сервера (требуется Bukkit API)
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // Логируем действие (на уровне INFO)
            // Используем полученные данные (check, vl, maxVl, formattedCommand)
            plugin.getLogger().info("Наказание игрока " + player.getName() +
                    " за проверку " + check.getName() + " (VL: " + vl + "/" + maxVl + "). Команда: " + formattedCommand);

            // Выполняем команду от имени консоли
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formattedCommand);

            // Отправляем сообщение о наказании администраторам (используя метод из PawAc)
            String adminMessage = String.format("&c[PawAc Punish] &e%s &fбыл наказан проверкой &e%s &f(VL: %d/%d). Команда: &7%s",
                    player.getName(), check.getName(), vl, maxVl, ChatColor.stripColor(formattedCommand));
            // Оберачиваем сообщение в функцию перевода цветов.
            plugin.notifyAdmins(ChatColor.translateAlternateColorCodes('&', adminMessage));
        });
    }
}
