-- One shard database: the points that the shard writer legs insert (Ticket.INSERT_HEAD).
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE SEQUENCE IF NOT EXISTS public.points_sequence;

CREATE TABLE IF NOT EXISTS public.points (
    id        bigint PRIMARY KEY,
    id_md5    uuid NOT NULL,
    received  timestamp,
    point     geometry(Point, 4326),
    speed     integer,
    direction integer,
    satelites integer,
    valid     integer,
    radius    real,
    date      timestamp
);
