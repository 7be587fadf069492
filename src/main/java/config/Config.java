package config;

/** The config app.state.RequestState holds; nothing reads a member of it. */
public class Config {
}
