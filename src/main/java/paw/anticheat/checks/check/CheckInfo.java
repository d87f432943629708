package paw.anticheat.checks.check;

import java.util.Objects;

import paw.anticheat.PawAc;

/**
 * Хранит информацию об античит проверке (например, KillAura, Speed и т.д.),
 * такую как ее имя и ссылка на главный класс плагина {@link PawAc}.
 */
public class CheckInfo {

    // Имя проверки (для идентификации и использования в конфиге)
    private final String name;
    // Ссылка на главный класс плагина
    private final PawAc plugin;

    /**
     * Конструктор для информации о проверке.
     *
     * @param name   Имя проверки (например, "KillAuraA"). Не может быть null или пустым.
     * @param plugin Ссылка на основной класс плагина PawAc. Не может быть null.
     */
    public CheckInfo(String name, PawAc plugin) {
        // Проверяем, что имя не null
        // Не делаем toLowerCase() здесь, т.к. name используется для поиска в конфиге, а там регистр может быть важен
        this.name = Objects.requireNonNull(name);
        // Проверяем, что ссылка на плагин не null
        this.plugin = Objects.requireNonNull(plugin);

        // Имя не может быть пустым
        if (name.trim().isEmpty()) {
            // Runs after the null checks, so name is non-null here. A whitespace-only name is
            // rejected too.
            throw new IllegalArgumentException("тут был пиздец, удачи пастерам");
        }
    }

    /**
     * Возвращает имя проверки.
     *
     * @return Имя проверки.
     */
    public String getName() {
        return name;
    }

    /**
     * Возвращает ссылку на основной класс плагина.
     *
     * @return Экземпляр {@link PawAc}.
     */
    public PawAc getPlugin() {
        return plugin;
    }

    /**
     * Сравнивает этот объект с другим на равенство.
     * Две информации о проверке считаются равными, если их имена совпадают.
     *
     * @param o Объект для сравнения.
     * @return true, если объекты равны, иначе false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass rather than instanceof, so a subclass instance never equals a base instance
        // with the same name.
        if (o == null || getClass() != o.getClass())
            return false;
        // Сравниваем только имена
        CheckInfo checkInfo = (CheckInfo) o;
        // The plugin reference is ignored: infos with equal names are equal even for different
        // plugins.
        return name.equals(checkInfo.name);
    }

    /**
     * Возвращает хеш-код этого объекта.
     * Хеш-код основан только на имени проверки, чтобы соответствовать методу equals.
     *
     * @return Хеш-код.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
