package banks;

/** Marks a screen whose bank picker is filled with a loaded bank list. */
public interface BankListener {
}
