package com.sydetor.core.session;

import com.sydetor.core.commands.CommandRegistry;
import com.sydetor.core.estimate.Durations;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.i18n.Language;
import com.sydetor.core.i18n.LanguageChoice;
import com.sydetor.core.journal.Journal;
import com.sydetor.core.license.LicenseKey;
import com.sydetor.core.settings.Detail;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Player-facing messages, localized through {@link I18n}.
 *
 * <p>All of them are phrased for the player, none of them are technical error dumps.
 */
final class Messages {
	private Messages() {}

	/** A number formatted for the current language. */
	static String num(long n) {
		return I18n.number(n);
	}

	/** A chat line that is not a SydeTor command: echo it back with any license key redacted. */
	static String unknownCommand(String original) {
		// Only one leading slash is dropped; the key is redacted before the text is echoed, so a
		// mistyped key never reaches chat in the clear.
		String rest = original.startsWith("/") ? original.substring(1).strip() : original.strip();
		return I18n.t("msg.unknownCommand", LicenseKey.redact(rest));
	}

	/** A subcommand with missing or improper arguments: its usage. Never the throwable. */
	static String usage(String usage) {
		return I18n.t("msg.usage", usage);
	}

	static String busy() {
		return I18n.t("msg.busy");
	}

	static String nothingRunning() {
		return I18n.t("msg.nothingRunning");
	}

	static String noWorld() {
		return I18n.t("msg.noWorld");
	}

	static String nothingToUndo() {
		return I18n.t("msg.nothingToUndo");
	}

	static String nothingToRedo() {
		return I18n.t("msg.nothingToRedo");
	}

	static String undone(Journal.Outcome o) {
		return I18n.plural("msg.undone", o.blocks(), I18n.plural("count.builds", o.transactions()));
	}

	static String redone(Journal.Outcome o) {
		return I18n.plural("msg.redone", o.blocks(), I18n.plural("count.builds", o.transactions()));
	}

	static String unknownModel() {
		return I18n.t("msg.unknownModel");
	}

	static String modelSet(String model) {
		return I18n.t("msg.modelSet", model);
	}

	static String limitSet(int n) {
		return I18n.plural("msg.limitSet", n);
	}

	static String limitRange(int max) {
		return I18n.t("msg.limitRange", num(max));
	}

	static String detailCurrent(Detail d) {
		return I18n.t("msg.detailCurrent", d.label(), I18n.t("msg.detailChoices"));
	}

	static String detailSet(Detail d) {
		return I18n.t("msg.detailSet", d.label());
	}

	static String unknownDetail() {
		return I18n.t("msg.unknownDetail", I18n.t("msg.detailChoices"));
	}

	static String langCurrent(LanguageChoice c) {
		return I18n.t("msg.langCurrent", languageName(c), I18n.t("msg.langChoices"));
	}

	static String langSet(LanguageChoice c) {
		return I18n.t("msg.langSet", languageName(c));
	}

	static String unknownLang() {
		return I18n.t("msg.unknownLang", I18n.t("msg.langChoices"));
	}

	/** Auto shows the localized "Auto"; an explicit choice shows the language's native name. */
	static String languageName(LanguageChoice c) {
		return c.language().map(Language::nativeName).orElseGet(() -> I18n.t("settings.language.auto"));
	}

	static String noHistory() {
		return I18n.t("msg.noHistory");
	}

	/** One history line: number, label, block count and, if undone, the undone tag. */
	static String historyLine(int index, Journal.Entry e) {
		return index + ". " + e.label() + " — " + I18n.plural("count.blocks", e.blocks())
				+ (e.undone() ? " " + I18n.t("msg.historyUndoneTag") : "");
	}

	// === state feedback ===

	static String commandDone() {
		return I18n.t("msg.commandDone");
	}

	static String commandFailed(String reason) {
		// A null or blank reason falls back to the generic refusal line so the message never ends
		// with an empty reason.
		return I18n.t("msg.commandFailed", reason != null && !reason.isBlank() ? reason : I18n.t("msg.commandRefused"));
	}

	static String cleared() {
		return I18n.t("msg.cleared");
	}

	static String done(int blocks) {
		return blocks > 0 ? I18n.plural("result.done", blocks) : I18n.t("result.doneNoBlocks");
	}

	/**
	 * The build line, adding how long the model worked. Under 20 seconds it is left out: on a
	 * quick build the time reads as noise, not information.
	 */
	static String done(int blocks, int seconds) {
		String base = done(blocks);
		// 20 seconds is the threshold: 19 seconds shows only the block line, 20 adds the duration.
		return seconds >= 20 ? I18n.t("msg.doneTimed", base, Durations.spent(seconds)) : base;
	}

	/** What the player sees when a request is interrupted. */
	static String interrupted() {
		return I18n.t("msg.interrupted");
	}

	/** Matches "claude exited with code N: details", capturing the code and the details. */
	private static final Pattern EXITED = Pattern.compile("(?s)^claude exited with code (-?\\d+):?\\s*(.*)$");

	/**
	 * What the player sees when the {@code claude} subprocess fails: a short line. Known roots (no
	 * login, usage limit reached) get their own message; an exit code is reported as code plus
	 * details; anything else is shown as a plain failure.
	 */
	static String failure(String error) {
		if (error == null || error.isBlank())
			return I18n.t("msg.failure", I18n.t("msg.unknownError"));
		String low = error.toLowerCase(Locale.ROOT);
		// Matched case-insensitively on the lowercased copy, but the original text is what is
		// shown; login is checked before limits, so text mentioning both reads as a login failure.
		if (low.contains("not logged in") || low.contains("please run /login") || low.contains("invalid api key"))
			return I18n.t("msg.failure.login", error.strip());
		if (low.contains("limit reached") || low.contains("usage limit") || low.contains("rate limit")) {
			return I18n.t("msg.failure.limit", error.strip());
		}
		Matcher exited = EXITED.matcher(error.strip());
		if (exited.matches()) {
			// The exit code and details come out of the stripped text; the whole result is
			// stripped again, since empty details could leave trailing space.
			return I18n.t("msg.failure.exited", exited.group(1), exited.group(2).strip()).strip();
		}
		// Unrecognised errors are passed through unstripped, as given.
		return I18n.t("msg.failure", error);
	}

	/** The /sydetor help block derived from the registry: every subcommand, with descriptions. */
	static String help(Iterable<CommandRegistry.Spec> specs) {
		StringBuilder sb = new StringBuilder(I18n.t("msg.helpTitle"));
		for (CommandRegistry.Spec s : specs)
			sb.append('\n').append(s.usage()).append(" — ").append(s.description());
		return sb.toString();
	}

	/**
	 * A readable tool label from the wire name: strips only the mod's own tool server prefix, and passes
	 * any other name through untouched.
	 */
	static String toolLabel(String toolName) {
		final String prefix = "mcp__sydetor__";
		// A null name passes through as null rather than being replaced.
		return toolName != null && toolName.startsWith(prefix) ? toolName.substring(prefix.length()) : toolName;
	}

	/** Flatten to a single line and cut to max chars with an ellipsis. */
	static String shorten(String text, int max) {
		if (text == null) return "";
		String one = text.replace('\n', ' ').strip();
		// Lines are joined with spaces before measuring, and the cut keeps max-1 characters plus
		// the ellipsis, so the result is exactly max long; max must be at least 1 or substring
		// throws.
		return one.length() <= max ? one : one.substring(0, max - 1) + "…";
	}

	/** The history block: a title, then one numbered line per entry. */
	static String history(List<Journal.Entry> entries) {
		StringBuilder sb = new StringBuilder(I18n.t("msg.historyTitle"));
		for (int i = 0; i < entries.size(); i++)
			sb.append('\n').append(historyLine(i + 1, entries.get(i)));
		return sb.toString();
	}
}
