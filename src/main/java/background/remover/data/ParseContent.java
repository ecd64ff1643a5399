package background.remover.data;

/** Declared by SplashScreen; no member of it is used. */
public class ParseContent {
}
