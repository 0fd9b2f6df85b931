-- The config database: the leg rows Starter applies every 10 s, and the unit routes that
-- ShardeRouter looks up through config.getroute.
CREATE SCHEMA IF NOT EXISTS config;

CREATE TABLE IF NOT EXISTS config.pub_legs (
    id_pub       integer PRIMARY KEY,
    listen_port  integer NOT NULL,
    is_available boolean,
    redis_server text,
    redis_port   integer,
    redis_bus    text,
    redis_pool   integer
);

CREATE TABLE IF NOT EXISTS config.sub_legs (
    id_sub       integer PRIMARY KEY,
    cli_server   text,
    cli_port     integer,
    is_available boolean,
    filter_class text,
    redis_server text,
    redis_port   integer,
    redis_bus    text,
    redis_pool   integer
);

-- unit id (the MD5 of unitId) to the cli_server of the shard writer leg that takes its points
CREATE TABLE IF NOT EXISTS config.routes (
    unit_id      uuid PRIMARY KEY,
    route_server text NOT NULL
);

CREATE OR REPLACE FUNCTION config.getroute(uuid)
RETURNS TABLE (route_server text) AS $$
    SELECT r.route_server FROM config.routes r WHERE r.unit_id = $1;
$$ LANGUAGE sql STABLE;
