package paw.anticheat.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import paw.anticheat.PawAc;
import paw.anticheat.cfg.ConfigManager;
import paw.anticheat.checks.CheckManager;
import paw.anticheat.data.PlayerData;

/**
 * Обработчик команд /pawac для управления плагином PawAc.
 * Включает в себя команды перезагрузки, просмотра статуса, управления уведомлениями и вербоз-режимом.
 */
public class PawAcCommand implements CommandExecutor, TabCompleter {

    private final PawAc plugin;
    private final ConfigManager configManager;

    // Доступные подкоманды
    private static final List<String> SUB_COMMANDS = List.of("reload", "checks", "notify", "verbose");
    // Опции для команды notify (on/off)
    private static final List<String> TOGGLE_OPTIONS = List.of("on", "off");

    /**
     * Конструктор для PawAcCommand.
     * @param plugin Ссылка на основной класс плагина PawAc.
     */
    public PawAcCommand(PawAc plugin) {
        this.plugin = plugin;
        // Fetched once, so this command keeps using the instance present at construction.
        this.configManager = plugin.getConfigManager(); // Получаем ConfigManager один раз
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // 1. Проверка основного разрешения для всего /pawac
        if (!sender.hasPermission("pawac.admin")) {
            // Используем formatMessage для единообразия
            sender.sendMessage(formatMessage(ChatColor.RED + "У вас нет прав для использования этой команды."));
            // Returning true stops Bukkit from printing the plugin.yml usage text. This method
            // never returns false.
            return true; // Команда обработана, но доступ запрещен
        }

        // 2. Обработка аргументов
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }

        // Основной switch по первой подкоманде (в нижнем регистре)
        switch (args[0].toLowerCase()) {
            // Subcommands match case-insensitively. Unknown ones fall through to the help text.
            case "reload":
                handleReload(sender);
                break;
            case "checks":
                handleListChecks(sender);
                break;
            // notify acts on the sender itself, while verbose takes a target player name.
            case "notify":
                // Передаем label для возможных сообщений об ошибке использования
                handleAdminNotifyToggle(sender, args, label);
                break;
            case "verbose":
                // Передаем label для возможных сообщений об ошибке использования
                handleToggle(sender, args, "verbose", label);
                break;
            default:
                sendHelp(sender, label);
                break;
        }

        return true; // Команда успешно обработана
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Предлагаем дополнения только если у отправителя есть основное разрешение
        if (!sender.hasPermission("pawac.admin")) {
            return Collections.emptyList();
        }

        // Both the typed prefix and each option are lowercased, so matching ignores case.
        List<String> suggestions = new ArrayList<>();
        // Берем последний введенный аргумент для фильтрации
        String lastArg = args.length > 0 ? args[args.length - 1].toLowerCase() : "";

        // Suggestions are given only for the first two positions. The optional on|off after a
        // verbose player name gets none.
        if (args.length == 1) {
            // Дополнение для первой подкоманды
            SUB_COMMANDS.stream().filter(option -> option.toLowerCase().startsWith(lastArg)).forEach(suggestions::add);

        } else if (args.length == 2) {
            // Дополнение для второго аргумента в зависимости от первой подкоманды
            switch (args[0].toLowerCase()) {
                case "verbose":
                    // Дополняем именами онлайн игроков
                    Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName)
                            .filter(name -> name.toLowerCase().startsWith(lastArg)).forEach(suggestions::add);
                    break;
                case "notify":
                    // Дополняем on/off
                    TOGGLE_OPTIONS.stream().filter(option -> option.toLowerCase().startsWith(lastArg)).forEach(suggestions::add);
                    break;
                default:
                    break;
            }
        }

        // Sorted in natural String order, which is case-sensitive.
        Collections.sort(suggestions); // Сортируем итоговые предложения
        return suggestions;
    }

    /**
     * Отправляет сообщение с помощью командой отправителю.
     * @param sender Кому отправить.
     * @param label  Как была вызвана команда (для примеров использования).
     */
    private void sendHelp(CommandSender sender, String label) {
        // The label is echoed so the help shows whatever alias was typed.
        sender.sendMessage(formatMessage("&e--- Помощь по PawAc ---"));
        sender.sendMessage(formatMessage("&6/" + label + " reload &f- Перезагрузить конфигурацию"));
        sender.sendMessage(formatMessage("&6/" + label + " checks &f- Показать статус всех проверок"));
        sender.sendMessage(formatMessage("&6/" + label + " notify [on|off] &f- Вкл/выкл свои уведомления о наказаниях"));
        sender.sendMessage(formatMessage("&6/" + label + " verbose <ник> [on|off] &f- Вкл/выкл подробные сообщения для игрока"));
    }

    /**
     * Обрабатывает запрос на перезагрузку конфигурации плагина.
     * @param sender Команду отправитель.
     */
    private void handleReload(CommandSender sender) {
        sender.sendMessage(formatMessage("&eПерезагрузка конфигурации PawAc..."));
        // The measured time covers only the synchronous reload call.
        long startTime = System.currentTimeMillis();

        // Вызываем метод полной перезагрузки в основном классе плагина
        plugin.reloadAllConfigs();

        long duration = System.currentTimeMillis() - startTime;
        sender.sendMessage(formatMessage("&aКонфигурация успешно перезагружена! (&f" + duration + "ms&a)"));
    }

    /**
     * Обрабатывает запрос на вывод списка проверок и их статуса.
     * @param sender Кому отправить
     */
    private void handleListChecks(CommandSender sender) {
        sender.sendMessage(formatMessage("&e--- Статус проверок PawAc ---"));

        // Получаем экземпляр CheckManager из главного класса плагина
        CheckManager checkManager = plugin.getCheckManager();
        if (checkManager == null) {
            sender.sendMessage(formatMessage("&cОшибка: CheckManager не инициализирован."));
            return;
        }

        // Получаем список имен зарегистрированных проверок
        List<String> checkNames = checkManager.getCheckNames();

        if (checkNames.isEmpty()) {
            sender.sendMessage(formatMessage("&cНет зарегистрированных проверок."));
            return;
        }

        // Sorts the returned list in place, so getCheckNames must hand back a mutable list.
        Collections.sort(checkNames); // Сортируем для читаемого вывода

        // Status comes from ConfigManager by name, not from the check objects.
        for (String checkName : checkNames) {
            // Проверяем enabled статус через configManager
            String status = configManager.isCheckEnabled(checkName) ? ChatColor.GREEN + "Включена" : ChatColor.RED + "Выключена";
            sender.sendMessage(formatMessage("&6" + checkName + ": " + status));
        }
    }

    /**
     * Обрабатывает команду переключения режима уведомлений для "самого себя".
     * Использует методы PawAc для изменения состояния.
     * @param sender Команду отправитель
     * @param args Аргумент
     * @param label Метка коменды
     */
    private void handleAdminNotifyToggle(CommandSender sender, String[] args, String label) {
        // Эта команда может использоваться только игроком
        if (!(sender instanceof Player player)) {
            // Notification state is keyed by player UUID, so console senders cannot use this.
            sender.sendMessage(formatMessage("&cЭту команду может использовать только игрок."));
            return;
        }

        UUID playerUUID = player.getUniqueId();
        String usage = formatMessage(ChatColor.RED + "Использование: /" + label + " notify [on|off]");

        // Read before parsing so that a bare "notify" flips the current state.
        boolean currentlyEnabled = plugin.isAdminNotificationsEnabled(playerUUID);

        boolean targetState;

        // Any arguments beyond the second are ignored.
        if (args.length >= 2) {
            // Указано on или off
            String toggleStateStr = args[1].toLowerCase();
            if ("on".equals(toggleStateStr)) {
                targetState = true;
            } else if ("off".equals(toggleStateStr)) {
                targetState = false;
            } else {
                // Неверный аргумент
                sender.sendMessage(usage);
                return;
            }
        } else {
            // on/off не указан, переключаем состояние
            targetState = !currentlyEnabled;
        }

        // Вызываем методы из PawAc для изменения состояния
        boolean changed;
        if (targetState) {
            // Нужно включить. Метод возвращает, изменилось ли состояние.
            changed = plugin.enableAdminNotifications(playerUUID);
        } else {
            // Нужно выключить. Метод возвращает, изменилось ли состояние.
            changed = plugin.disableAdminNotifications(playerUUID);
        }

        // Отправляем соответствующее сообщение
        if (changed) {
            sender.sendMessage(formatMessage("&aУведомления о наказаниях для вас " + (targetState ? ChatColor.GREEN + "включены" : ChatColor.RED + "выключены") + "&a."));
        } else {
            // Этот блок сработает, если вы попытаетесь включить то, что уже включено,
            // или выключить то, что уже выключено.
            sender.sendMessage(formatMessage("&eСтатус уведомлений не изменился (уже " + (targetState ? "включены" : "выключены") + "&e)."));
        }
    }

    /** Этот метод выступает как универсальное переключалка для функций (verbose)
     * @param sender обьект CommandSender
     * @param args массив аргументов
     * @param type тип функции
     * @param label метка (для сообщений об ошибке)
     */
    private void handleToggle(CommandSender sender, String[] args, String type, String label) {
        // Built once and reused by every early exit below.
        String usage = formatMessage(ChatColor.RED + "Использование: /" + label + " " + type + " <ник> [on|off]");

        if (args.length < 2) {
            sender.sendMessage(usage);
            return;
        }

        String targetPlayerName = args[1];
        // Only online players are returned, and the name may match partially. Messages below use
        // getName() to show the resolved name.
        Player targetPlayer = Bukkit.getPlayer(targetPlayerName);

        if (targetPlayer == null) {
            sender.sendMessage(formatMessage("&cИгрок '" + targetPlayerName + "' не найден онлайн."));
            return;
        }

        // Получаем данные игрока из PlayerDataManager
        PlayerData data = plugin.getPlayerDataManager().get(targetPlayer.getUniqueId());

        if (data == null) {
            sender.sendMessage(formatMessage("&cНе удалось найти данные для игрока " + targetPlayer.getName() + "."));
            return;
        }

        // type is matched ignoring case. Only verbose is handled; anything else reports an
        // internal error.
        if ("verbose".equalsIgnoreCase(type)) {
            // --- Логика для verbose ---
            boolean currentState = data.isVerbose();
            boolean targetState;
            String verboseName = "Подробный режим"; // Для сообщений

            // The on|off value is the third argument here because the second is the player name.
            if (args.length >= 3) {
                String toggleStateStr = args[2].toLowerCase();
                if ("on".equals(toggleStateStr)) {
                    targetState = true;
                } else if ("off".equals(toggleStateStr)) {
                    targetState = false;
                } else {
                    sender.sendMessage(usage);
                    return;
                }
            } else {
                // Переключаем, если on/off не указан
                targetState = !currentState;
            }

            // Устанавливаем новое значение
            data.setVerbose(targetState);
            // Unlike notify, this always reports the new state, even if it was already set.
            sender.sendMessage(formatMessage("&a" + verboseName + " для игрока " + targetPlayer.getName() + " " + (targetState ? ChatColor.GREEN + "включен" : ChatColor.RED + "выключен") + "&a."));
        } else {
            // Неизвестный тип переключения
            sender.sendMessage(formatMessage("&cВнутренняя ошибка: неизвестный режим '" + type + "'"));
        }
    }

    /**
     * Вспомогательный метод для форматирования сообщений с цветами.
     * Использует ChatColor.translateAlternateColorCodes для поддержки & цветов.
     * @param message Сообщение для форматирования.
     * @return Отформатированное сообщение.
     */
    private String formatMessage(String message) {
        // Callers mix '&' codes with ChatColor constants, and both end up as section-sign codes.
        return ChatColor.translateAlternateColorCodes('&', message);
    }

}
